/*
 * Hosts the members-management screen for one group. The group comes from the fragment arguments
 * and feeds both a toolbar and a RecyclerView backed by ManageGroupMembersAdapter. The toolbar
 * offers an invite action only for groups that are neither archived nor linked to a feed. After an
 * admin change or a removal, member rows call loadGroup. It fetches the group again by id,
 * replaces the stored group, and rebuilds the adapter list.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class ManageGroupMembersFragment extends Fragment {
    /**
     * Created once with the fragment, so each reload refills the same adapter that is already
     * attached to the RecyclerView.
     */
    private final ManageGroupMembersAdapter adapter = new ManageGroupMembersAdapter();
    private GroupResponse group;

    public ManageGroupMembersFragment() {
        super(R.layout.manage_group_members_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws when no arguments were set; a GroupResponse must be stored under
        // "group", because the toolbar setup below dereferences it.
        group = (GroupResponse) requireArguments().getSerializable("group");

        initToolbar();
        initRecyclerView();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Skipped until onViewCreated has read the group; the status-bar colour comes from the
        // group's appended data.
        if (group != null) {
            int color = GroupHelper.getColor(getContext(), group.appendedGroup);

            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, color);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is handled: an OK result opens the invite screen, and any other
        // result shows a no-access toast.
        if (requestCode == 1346) {
            if (resultCode == Activity.RESULT_OK) {
                InviteMembersFragment.show(this, group);

            } else {
                ToastHelper.showSocieToast(getContext(), R.string.splashscreen_no_access);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_members);

        MenuItem inviteMembersMenuItem = toolbar.getMenu().findItem(R.id.invite_members_menu_item);
        inviteMembersMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
        // Example: an active group with an empty feed_id shows the plus icon; an archived group,
        // or one with a feed_id, hides it.
        final boolean isArchived = group.appendedGroup.state == DocumentState.ARCHIVED;
        final boolean isNonLinkedStickyGroup = TextUtils.isEmpty(group.feed_id);
        inviteMembersMenuItem.setVisible(!isArchived && isNonLinkedStickyGroup);
        inviteMembersMenuItem.setOnMenuItemClickListener(item -> {
            InviteMembersFragment.show(this, group);
            return true;
        });

        int color = GroupHelper.getColor(getContext(), group.appendedGroup);
        ToolbarHelper.init(toolbar, color);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The adapter is filled before it is attached, so the first layout already contains the
        // headers and rows.
        adapter.setGroup(getContext(), group);

        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void loadGroup() {
        // Uses the stored group's _id; the result reaches OnGroupLoadedListener asynchronously.
        new VolleyFeedLoader(new OnGroupLoadedListener(), getContext()).getGroup(group._id);
    }

    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {
        @Override
        public void onResponse(GroupResponse newGroup) {
            // Only the stored group and the list are refreshed; the toolbar keeps what initToolbar
            // set up.
            group = newGroup;

            adapter.setGroup(getContext(), group);
        }
    }
}
