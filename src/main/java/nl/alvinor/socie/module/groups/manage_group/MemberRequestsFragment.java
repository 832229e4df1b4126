/*
 * Lists a group's member-request entries through a MemberRequestsAdapter, under a toolbar tinted
 * in the group color, and shows a no-results message when the adapter has no members. The group
 * comes from the "group" argument. When that argument is absent, the group is fetched by the
 * "group_id" argument and handed to the adapter once the response arrives. onViewCreated runs the
 * init steps in a fixed order, and subclasses override the protected steps, so their versions run
 * inside this base flow. Removing a membership drops its row and flags the group and the my-groups
 * menu for refresh in the shared DataController.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class MemberRequestsFragment extends Fragment {

    /**
     * Protected so subclasses can read it. It stays null until it is supplied by the arguments or
     * by a load, and a failed load sets it back to null.
     */
    protected GroupResponse group;

    private MemberRequestsAdapter adapter;
    private View loadingAnimationView;

    public MemberRequestsFragment() {
        super(R.layout.member_requests_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing "group" entry yields null, which starts the load below; requireArguments
        // throws only when there is no arguments bundle at all.
        group = (GroupResponse) requireArguments().getSerializable("group");
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // Order matters: the layout manager is set before the adapter, and updateView needs the
        // adapter to exist, so it runs last.
        initToolbar();
        initRecyclerView();
        initRecyclerViewAdapter();
        updateView();

        // The load starts only after the views and adapter exist, because its callback touches
        // both.
        if (group == null) {
            loadGroup();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean primaryNavigationFragment) {
        // Without a group there is no group color, so the status bar is left unchanged.
        if (group != null) {
            int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), primaryNavigationFragment, groupColor);
        }
    }

    protected void initToolbar() {
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        // Falls back to the app primary color while the group is still unknown.
        int groupColor = group != null ? GroupHelper.getColor(getContext(), group.appendedGroup) : primaryColor;

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, groupColor);
        toolbar.setTitle(R.string.groups_member_requests);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        // Between two rows of the same layout type a divider is drawn; where the type changes,
        // spacing is added instead. For example, types 0 then 1 get a gap, and 1 then 1 get a
        // divider.
        SocieDividerDecoration decoration = new SocieDividerDecoration(getContext(), padding) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                return layoutType == nextLayoutType;
            }

            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                return layoutType != nextLayoutType;
            }
        };

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
    }

    protected void initRecyclerViewAdapter() {
        adapter = new MemberRequestsAdapter();
        adapter.setGroup(group);
        // The header shows only when the arguments set show_group_header to true; missing
        // arguments mean no header.
        adapter.setGroupHeaderVisibile(getArguments() != null && getArguments().getBoolean("show_group_header", false));

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes the row locally and then flags the group id, the GROUPS module type and the
     * MY_GROUPS entry in DataController, so screens showing any of them can reload.
     */
    public void removeMembership(String membershipId) {
        adapter.removeMembership(membershipId);

        DataController.getInstance().setObjectIdToUpdate(group._id);
        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());

        updateView();
    }

    protected void updateView() {
        // Callbacks can arrive after the view is destroyed; in that case there is nothing to
        // update.
        if (getView() == null) {
            return;
        }

        View noResultsTextView = getView().findViewById(R.id.no_results_text_view);

        if (adapter.getMemberCount() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
    }

    private void loadGroup() {
        // Without arguments there is no group_id to fetch, so the loading view is never shown.
        if (getArguments() == null) {
            return;
        }

        loadingAnimationView.setVisibility(View.VISIBLE);

        String groupId = getArguments().getString("group_id");
        new VolleyFeedLoader(new OnGroupLoadedListener(), getContext()).getGroup(groupId);
    }

    /**
     * On failure it reports through the base listener and then runs the success path with null.
     * The adapter receives a null group, the empty state is refreshed, and the loading view is
     * hidden in both outcomes.
     */
    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {

        @Override
        public void onResponse(GroupResponse group) {
            MemberRequestsFragment.this.group = group;

            adapter.setGroup(MemberRequestsFragment.this.group);
            updateView();

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            onResponse(null);
        }
    }
}
