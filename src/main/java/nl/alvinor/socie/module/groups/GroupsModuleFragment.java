/*
 * Screen for the groups module: a header with the user's groups and invites, then a paged timeline
 * of moments from those groups. Loading runs as a chain of Volley listeners. The groups listener
 * stores the groups, always requests the invites, and loads the first timeline page only when
 * there are groups. The invites listener passes both lists to the adapter and updates the empty
 * state. Later pages are requested from the scroll listener with the current moment count as skip.
 * Swipe refresh, regained window focus and becoming the primary navigation fragment each restart
 * the chain at loadMyGroups.
 */
package nl.alvinor.socie.module.groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.RecyclerViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GroupsModuleFragment extends Fragment {

    /**
     * Set from the "module" argument in onViewCreated and null before that, which is why
     * onPrimaryNavigationFragmentChanged checks it.
     */
    private Module module;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View loadingAnimationView;

    /**
     * Set when a timeline request starts and cleared only in OnTimelineLoadedListener, on success
     * and on failure. This keeps at most one timeline request in flight while scrolling.
     */
    private boolean isLoadingPosts;

    /**
     * Latest server results. myGroups decides whether a timeline is loaded and which create-post
     * sheet is shown.
     */
    private final Collection<AppendedGroup> myGroups = new ArrayList<>();
    private final Collection<AppendedGroup> myInvites = new ArrayList<>();

    /**
     * Created together with the fragment, so the adapter's module lookup happens before any view
     * exists.
     */
    private final GroupsModuleAdapter adapter = new GroupsModuleAdapter();

    public GroupsModuleFragment() {
        super(R.layout.groups_module_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without arguments.
        module = (Module) requireArguments().get("module");

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());

        recyclerView = view.findViewById(R.id.recycler_view);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        initRecyclerView();

        // When the window regains focus, data is reloaded only if removeObjectIdToUpdate returns
        // true for this module's id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                loadMyGroups();
            }
        });

        // Starts the load chain. The timeline follows only once the groups have arrived.
        loadMyGroups();

        UtilAnalytics.logScreen(getContext(), "GROUPS_TIMELINE");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // This can be called while no activity is attached, and then there is nothing to update.
        if (getActivity() == null) {
            return;
        }

        if (isPrimaryNavigationFragment) {
            initToolbar();

            // module is still null if this arrives before onViewCreated.
            if (module != null && DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                loadMyGroups();
            }
        }
    }

    private void initToolbar() {
        // The menu items are found in this view's toolbar, so the view must exist. initToolbar
        // runs again whenever the fragment becomes primary.
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.search_menu_item);
        searchMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search));
        searchMenuItem.setOnMenuItemClickListener(item -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("focus_search", true);
            NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment, bundle);
            return true;
        });

        MenuItem addMenuItem = toolbar.getMenu().findItem(R.id.create_group_menu_item);
        addMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
        addMenuItem.setOnMenuItemClickListener(item -> {
            // Modules whose preferences allow adding groups get a two-option sheet. Otherwise the
            // button goes straight to choosing a group to post in.
            if (module.getPreferences() != null && module.getPreferences().canAddGroups) {
                showCreateBottomSheet();
            } else {
                showCreatePostBottomSheet();
            }
            return true;
        });

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getResources().getDimensionPixelSize(R.dimen.spacing_half));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs on every scroll state change while the last row is visible. Example: with
                // 13 rows and row 12 visible, it asks for a page that skips the 10 moments already
                // loaded. Repeated triggers are dropped by loadTimeline while a request is
                // pending.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadTimeline(adapter.getMomentCount());
                }
            }
        });
    }

    private void loadMyGroups() {
        new VolleyFeedLoader(new OnMyGroupsLoadedListener(), getContext()).getInteractiveGroups(module.get_id());
    }

    /**
     * A skip of 0 asks for the first page. The listener then prepends to the list or replaces it.
     */
    private void loadTimeline() {
        loadTimeline(0);
    }

    private void loadTimeline(int skip) {
        // Calls made while a request is pending are dropped, not queued.
        if (!isLoadingPosts) {
            isLoadingPosts = true;
            new VolleyFeedLoader(new OnTimelineLoadedListener(skip), getContext()).getGroupsTimeline(module.get_id(), skip);
        }
    }

    /**
     * Offers creating a group or a post. Each option dismisses this sheet before opening its next
     * step.
     */
    private void showCreateBottomSheet() {
        GenericBottomSheet dialog = new GenericBottomSheet(requireContext());

        BottomSheetOption createGroupBottomSheetOption = new BottomSheetOption();
        createGroupBottomSheetOption.setIcon(requireContext(), R.string.fa_users);
        createGroupBottomSheetOption.setLabel(requireContext(), R.string.groups_create_group);
        createGroupBottomSheetOption.setOnClickListener(v -> {
            dialog.dismiss();
            CreateGroupFragment createGroupFragment = new CreateGroupFragment();
            // The create-group screen is shown as a child of this fragment under the tag
            // CREATE_GROUP.
            createGroupFragment.show(getChildFragmentManager(), "CREATE_GROUP");
        });

        BottomSheetOption createPostBottomSheetOption = new BottomSheetOption();
        createPostBottomSheetOption.setIcon(requireContext(), R.string.fa_edit);
        createPostBottomSheetOption.setLabel(requireContext(), R.string.common_create_post);
        createPostBottomSheetOption.setOnClickListener(new OnCreatePostClickListener(dialog));

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(createGroupBottomSheetOption);
        bottomSheetOptions.add(createPostBottomSheetOption);

        dialog.setBottomSheetOptions(bottomSheetOptions);
        dialog.show();
    }

    private void showCreatePostBottomSheet() {
        // With no groups there is nowhere to post, so an information sheet takes the place of the
        // group picker.
        if (myGroups.isEmpty()) {
            GenericBottomSheet dialog = new GenericBottomSheet(requireContext());
            dialog.setTitle(R.string.groups_not_found);
            dialog.setSubtitleText(R.string.groups_not_found_create_post);
            dialog.show();
        } else {
            SelectGroupDialog selectGroupDialog = new SelectGroupDialog(requireContext(), module.get_id());
            selectGroupDialog.show();
        }
    }

    private void loadMyInvites() {
        new VolleyFeedLoader(new OnMyInvitesLoadedListener(), getContext()).getMyInvites();
    }

    private void updateNoGroupsView() {
        // This is reached from network callbacks, so the view may already be gone.
        if (getView() == null) {
            return;
        }

        // The loading animation is hidden here as well as after the timeline loads, because with
        // no groups no timeline is requested.
        loadingAnimationView.setVisibility(View.GONE);

        View noGroupsViewGroup = getView().findViewById(R.id.no_groups_view_group);

        if (myGroups.isEmpty()) {
            noGroupsViewGroup.setVisibility(View.VISIBLE);

            Button viewGroupsButton = getView().findViewById(R.id.view_groups_button);

            // Example: no groups and 3 invites gives the invites label followed by " (3)", and the
            // button opens the my-groups screen. With no invites, the button opens group discovery
            // instead.
            if (myInvites.isEmpty()) {
                viewGroupsButton.setText(R.string.groups_view_groups);
                viewGroupsButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment));
            } else {
                StringBuilder buttonText = new StringBuilder();
                buttonText.append(getString(R.string.groups_view_invites));
                buttonText.append(" (");
                buttonText.append(myInvites.size());
                buttonText.append(")");

                viewGroupsButton.setText(buttonText);
                viewGroupsButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.my_groups_fragment));
            }
        } else {
            noGroupsViewGroup.setVisibility(View.GONE);
        }
    }


    /**
     * Removes the moment whose id matches, ignoring case, as GroupsMomentsAdapter.removeMoment
     * does.
     */
    public void removeMoment(String momentId) {
        adapter.removeMoment(momentId);
    }

    /**
     * Holds the sheet it belongs to, so a click closes that sheet before the create-post flow
     * opens.
     */
    private final class OnCreatePostClickListener implements View.OnClickListener {

        private final BottomSheetDialog dialog;

        private OnCreatePostClickListener(BottomSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            showCreatePostBottomSheet();
        }

    }


    private class OnMyGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {
        @Override
        public void onResponse(AppendedGroup... groups) {
            // The list is replaced, not merged, on every load.
            myGroups.clear();
            myGroups.addAll(Arrays.asList(groups));

            // Invites are requested whether or not any groups came back, because the header and
            // the empty-state button both need them.
            loadMyInvites();

            // Without groups no timeline is loaded, so the refresh spinner is stopped here instead
            // of in the timeline listener.
            if (!myGroups.isEmpty()) {
                loadTimeline();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessage) {
            super.onRequestFailed(code, errorMessage);
            // A failed request is handled as an empty group list, so the chain still goes on to
            // invites and the empty state.
            onResponse();
        }
    }

    private class OnMyInvitesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {
        @Override
        public void onResponse(AppendedGroup... groups) {
            myInvites.clear();
            myInvites.addAll(Arrays.asList(groups));

            // The header is updated only after both groups and invites are known.
            adapter.setGroups(myGroups, myInvites);

            updateNoGroupsView();
        }
    }

    private final class OnTimelineLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> {

        /**
         * Number of moments already loaded when the request was made; 0 means a first page or a
         * refresh.
         */
        private final int skip;

        private OnTimelineLoadedListener(int skip) {
            this.skip = skip;
        }

        @Override
        public void onResponse(Moment... moments) {
            List<Moment> momentList = Arrays.asList(moments);

            if (skip == 0) {
                // setMoments returns true when the page overlaps the current first moment and only
                // newer moments were prepended. The list then scrolls to the top so they can be
                // seen.
                if (adapter.setMoments(momentList)) {
                    RecyclerViewHelper.scrollTo(recyclerView, 0);
                }
            } else {
                // Later pages are appended. A page shorter than the limit hides the loading row.
                adapter.addMoments(momentList);
            }

            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);

            // Cleared for successful and failed pages alike, so another page can be requested
            // afterwards.
            isLoadingPosts = false;
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessage) {
            super.onRequestFailed(code, errorMessage);
            // A failed page is handled as an empty response. For skip 0 this clears the moments;
            // for later pages it hides the loading row and ends paging.
            onResponse();
        }

    }

    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A pull restarts the whole chain, so groups, invites and the first timeline page are
            // all fetched again.
            loadMyGroups();
        }
    }

}
