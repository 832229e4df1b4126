/*
 * Reuses the member-requests screen to list a group's outstanding invites. It overrides the
 * toolbar, adapter, empty-state and removal hooks that the base onViewCreated calls. The group
 * must come in the arguments, because the toolbar setup and the adapter read it straight away. The
 * toolbar gets a plus item that opens InviteMembersFragment unless the group is archived or has a
 * feed id. When the window regains focus and DataController holds an update flag for this group,
 * the group is reloaded and the invite list refreshed.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;

public class OutstandingInvitesFragment extends MemberRequestsFragment {

    /**
     * Separate from the base class's private adapter. Every override here uses this one, which the
     * base onViewCreated creates through the overridden initRecyclerViewAdapter.
     */
    private OutstandingInvitesAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on each window-focus regain. The reload happens only when removeObjectIdToUpdate
        // returns true for this group's id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();

                // Mark the group for update again after reloading it here
                DataController.getInstance().setObjectIdToUpdate(group._id);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a result with code 1346, RESULT_OK opens the invite sheet and any other result shows
        // a no-access toast.
        if (requestCode == 1346) {
            if (resultCode == Activity.RESULT_OK) {
                InviteMembersFragment.show(this, group);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.splashscreen_no_access);
            }
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        // The menu is cleared first, so only this screen's items show on the base toolbar.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.outstanding_invites_menu);
        toolbar.setTitle(R.string.groups_outstanding_invites);

        int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);
        TextDrawable plusDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus);
        // The plus icon takes the foreground color that matches the group color, so it contrasts
        // with the tinted toolbar.
        plusDrawable.setColor(ColorHelper.getForegroundColor(getContext(), groupColor));

        MenuItem addMenuItem = toolbar.getMenu().findItem(R.id.invite_members_menu_item);
        addMenuItem.setIcon(plusDrawable);
        // Visible only for a group that is not archived and has an empty feed_id.
        addMenuItem.setVisible(group.appendedGroup.state != DocumentState.ARCHIVED && TextUtils.isEmpty(group.feed_id));
        addMenuItem.setOnMenuItemClickListener(item -> {
            InviteMembersFragment.show(this, group);
            return true;
        });
    }

    @Override
    protected void initRecyclerViewAdapter() {
        adapter = new OutstandingInvitesAdapter(group._id);
        // Filled straight from the argument group, so the first display needs no load.
        adapter.setMembers(group.nonMembers);

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void removeMembership(String membershipId) {
        adapter.removeMembership(membershipId);

        DataController.getInstance().setObjectIdToUpdate(group._id);
        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());

        updateView();
    }

    @Override
    protected void updateView() {
        if (getView() == null) {
            return;
        }

        View noResultsTextView = getView().findViewById(R.id.no_results_text_view);

        // Counts the filtered invite list, so a group whose non-members all have other statuses
        // shows the empty message.
        if (adapter.getItemCount() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Private, so it does not replace the base class's loadGroup, which the base still calls when
     * the group argument is missing. Here the id comes from the current group rather than the
     * group_id argument, and the loading view is not shown.
     */
    private void loadGroup() {
        new VolleyFeedLoader(new OnGroupLoadedListener(), getContext()).getGroup(group._id);
    }

    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {

        /**
         * Replaces the group and refills the invite list from the fetched non-members; only the
         * success path is overridden here.
         */
        @Override
        public void onResponse(GroupResponse group) {
            OutstandingInvitesFragment.this.group = group;

            adapter.setMembers(OutstandingInvitesFragment.this.group.nonMembers);
            updateView();
        }
    }
}
