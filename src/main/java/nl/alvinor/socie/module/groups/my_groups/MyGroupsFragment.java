/*
 * Hosts the my-groups screen: a toolbar with an optional create-group action, a RecyclerView
 * backed by MyGroupsAdapter, a no-results view and a loading indicator. loadMyGroups shows the
 * indicator, fetches the groups and hands the response to the adapter. It then shows the
 * no-results view only when the adapter holds no rows. A load runs on view creation, when
 * GroupInviteView calls it after an invite is answered, and when this becomes the primary
 * navigation fragment while DataController holds the MY_GROUPS object id to update.
 */
package nl.alvinor.socie.module.groups.my_groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class MyGroupsFragment extends Fragment {

    // region FIELDS
    private View loadingAnimationView;
    private NoResultsView noResultsView;
    /**
     * Created with the fragment and kept across views; setMyGroups replaces its content on each
     * load.
     */
    private final MyGroupsAdapter adapter = new MyGroupsAdapter();
    // endregion

    // region CONSTRUCTORS
    public MyGroupsFragment() {
        // Passing the layout id lets Fragment inflate the view itself, so all setup happens in
        // onViewCreated.
        super(R.layout.my_groups_fragment);
    }
    // endregion

    // region ON VIEW CREATED
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize.
        initToolbar();
        // Both init steps call requireView, which works here because the view already exists.
        initRecylerView();
        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon("FAS_F500");
        // Must be found before loadMyGroups runs, since that call sets its visibility right away.
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // Load feed.
        loadMyGroups();

        // Log screen.
        UtilAnalytics.logScreen(getContext(), "MEMBER_GROUPS");
    }
    // endregion

    // region ON PRIMARY NAVIGATION FRAGMENT CHANGED
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        if (isPrimaryNavigationFragment) {
            // Reloads only for a fragment that still has a context, and only when the MY_GROUPS
            // object id set by the invite handlers is removed from DataController.
            if (getContext() != null && DataController.getInstance().removeObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString())) {
                loadMyGroups();
            }
        }
    }
    // endregion

    // region TOOLBAR
    private void initToolbar() {
        // Get module.
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");

        // Initialize toolbar.
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        TextDrawable plusIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus);
        MenuItem createGroupMenuItem = toolbar.getMenu().findItem(R.id.create_group_menu_item);
        createGroupMenuItem.setIcon(plusIcon);
        // Visible only when the GROUPS module exists, is enabled and has preferences that allow
        // adding groups; otherwise the item stays in the menu but hidden.
        createGroupMenuItem.setVisible(module != null && module.isEnabled() && module.getPreferences() != null && module.getPreferences().canAddGroups);
        createGroupMenuItem.setOnMenuItemClickListener(item -> {
            // Shows the create-group fragment through the child fragment manager under the tag
            // CREATE_GROUP; returning true marks the click as handled.
            new CreateGroupFragment().show(getChildFragmentManager(), "CREATE_GROUP");
            return true;
        });
        ToolbarHelper.init(toolbar, getString(R.string.groups_my_groups));
    }
    // endregion

    // region RECYCLER VIEW
    private void initRecylerView() {
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        MyGroupsDividerDecoration dividerDecoration = new MyGroupsDividerDecoration();

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);
    }
    // endregion

    // region HTTP REQUESTS
    public void loadMyGroups() {
        // Public so GroupInviteView can refresh the list; the view must already be created,
        // because this touches loadingAnimationView.
        loadingAnimationView.setVisibility(View.VISIBLE);
        new VolleyFeedLoader(new OnMyGroupsLoadedListener(), getContext())
                .getMyGroups();
    }

    private class OnMyGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse> {
        @Override
        public void onResponse(MyGroupsResponse response) {
            // Bind to adapter.
            if (response != null) {
                // A null response, as passed by onRequestFailed, leaves the previous rows in
                // place.
                adapter.setMyGroups(response);
            }

            // Show or hide no results view.
            if (adapter.getItemCount() > 0) {
                // Decided from the adapter's count, not the response, so after a failed reload the
                // earlier rows stay visible and the empty view stays hidden.
                noResultsView.setVisibility(View.GONE);
            } else {
                noResultsView.setVisibility(View.VISIBLE);
            }

            // Hide loading animation.
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Show no results view.
            super.onRequestFailed(statusCode, errorMessage);
            // Reuses onResponse with null, so a failure still hides the loading indicator and
            // shows the empty view when nothing was loaded before.
            onResponse(null);
        }
    }
    // endregion

    // region DIVIDER DECORATION
    private final class MyGroupsDividerDecoration extends SocieDividerDecoration {

        // region CONSTRUCTORS
        private MyGroupsDividerDecoration() {
            // Passes the three-quarter spacing dimension, in pixels, to the base decoration.
            super(MyGroupsFragment.this.getContext(),
                    MyGroupsFragment.this.getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter));
        }
        // endregion

        // region VISIBILITY METHODS
        @Override
        protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
            // Example: two adjacent group rows report the drawable visible; a group row followed
            // by a header, or a header followed by anything, does not.
            return layoutType != MyGroupsAdapter.TEXT_VIEW_TYPE && nextLayoutType != MyGroupsAdapter.TEXT_VIEW_TYPE;
        }

        @Override
        protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
            // True only for an invite or group row followed by a header, which is where one
            // section ends and the next begins.
            return (layoutType == MyGroupsAdapter.GROUP_INVITE_VIEW_TYPE || layoutType == MyGroupsAdapter.GROUP_VIEW_TYPE) && nextLayoutType == MyGroupsAdapter.TEXT_VIEW_TYPE;
        }
        // endregion
    }
    // endregion
}
