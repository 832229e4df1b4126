/*
 * Shows one group's detail page: avatar, name, description, access and visibility rows, invite or
 * pending-request state, admins, members, and join, leave, decline-invite and cancel-request
 * actions. onViewCreated takes the group from the arguments, binds the views, attaches listeners
 * and adapters once, and then calls loadGroup. loadGroup fetches the group by id, replaces the
 * shared group field with the response and redraws everything through updateContents. The join,
 * decline and cancel listeners each call loadGroup again, so the page is rebuilt from the fetched
 * group rather than edited in place. A reload also happens on window focus or on becoming the
 * primary navigation fragment, but only when DataController's removeObjectIdToUpdate returns true
 * for this group's id.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.GroupVisibility;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.groups.GroupNonMembersStatus;
import nl.alvinor.socie.module.groups.GroupsViewHelper;
import nl.alvinor.socie.module.groups.group_timeline.GroupArchivedView;
import nl.alvinor.socie.module.groups.group_timeline.ManageGroupToolbarView;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.IconTextView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GroupFragment extends Fragment {

    /**
     * Receives only the memberships whose role is admin, filtered in updateAdmins. The other
     * adapter receives the whole membership array after each successful load.
     */
    private final AdapterGroupMemberships adminsAdapter = new AdapterGroupMemberships(2);
    private final AdapterGroupMemberships groupMembershipsAdapter = new AdapterGroupMemberships();
    /**
     * State shared by every update method and click handler. Before the first load it may be a
     * stub that has only _id and appendedGroup set, so fields such as about and groupMemberships
     * are empty until the response arrives.
     */
    private GroupResponse group;
    private SimpleDraweeView image;
    private TextView nameText;
    private TextView aboutText;
    private View groupJoinButton;
    private View groupLeaveButton;
    private View loadingAnimationContainer;
    private TextView membersCountText;
    private TextView noMembersText;
    private RecyclerView membersRecyclerView;
    /**
     * Becomes true after the first logScreen call, whether or not an event was logged then, so
     * each fragment instance logs its screen at most once.
     */
    private boolean loggedScreen;

    /**
     * Taken from the "show_details" argument, default true. When false, the avatar and the
     * archived banner stay hidden.
     */
    private boolean showDetails;

    /**
     * The layout goes to the Fragment constructor so the base class inflates it; onViewCreated
     * then looks up the child views in it.
     */
    public GroupFragment() {
        super(R.layout.group_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("group");

            // The argument may be a full GroupResponse or only an AppendedGroup. The latter is
            // wrapped in a new response with the same id so that loadGroup can fetch the full
            // data.
            if (serializable instanceof GroupResponse) {
                group = (GroupResponse) serializable;
            } else if (serializable instanceof AppendedGroup) {
                group = new GroupResponse();
                group.appendedGroup = (AppendedGroup) serializable;
                group._id = group.appendedGroup._id;
            }

            showDetails = getArguments().getBoolean("show_details", true);
        }

        // Without an id nothing can be fetched, so the screen closes with an error before any view
        // is bound. All later code depends on group having been set here.
        if (group == null || group._id == null) {
            NavigationHelper.navigateUp(getContext());
            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.members_group_hidden);
            return;
        }

        image = requireView().findViewById(R.id.image);
        nameText = requireView().findViewById(R.id.name_text);
        aboutText = requireView().findViewById(R.id.about_text);
        groupJoinButton = requireView().findViewById(R.id.group_join_button);
        membersCountText = requireView().findViewById(R.id.members_count_text);
        noMembersText = requireView().findViewById(R.id.no_members_text);
        membersRecyclerView = requireView().findViewById(R.id.members_recycler_view);
        groupLeaveButton = requireView().findViewById(R.id.group_leave_button);
        loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_view_group);

        // Runs against the argument data so the toolbar is coloured and titled before the network
        // response arrives.
        updateToolbar();

        // Listeners, layout managers, decorations and adapters are attached once here. The update
        // methods only change visibility and data, so they can run on every reload without
        // stacking decorations or listeners.
        setupGroupJoinButton();
        initAdmins();
        setupMembers();
        setupGroupLeaveButton();

        loadGroup();

        // The boolean returned by removeObjectIdToUpdate decides whether this focus change
        // triggers a fresh fetch of the group.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (group != null) {
                boolean reload = DataController.getInstance().removeObjectIdToUpdate(group._id);
                if (reload) {
                    loadGroup();
                }
            }
        });
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean primaryNavigationFragment) {
        if (group != null) {
            // A reload is checked only when this fragment becomes primary. The status bar colour
            // is updated both on gaining and on losing primary, with the flag passed through.
            if (getActivity() != null && primaryNavigationFragment) {
                boolean reload = DataController.getInstance().removeObjectIdToUpdate(group._id);
                if (reload) {
                    loadGroup();
                }
            }

            int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), primaryNavigationFragment, groupColor);
        }
    }

    private void updateContents() {
        // Called from an asynchronous response, so the view may already be gone. Every update
        // method below reads group.appendedGroup, which is why that field is also required.
        if (getView() == null || group == null || group.appendedGroup == null) {
            return;
        }

        updateToolbar();
        updateImage();
        updateName();
        updateCanJoinMembershipCount();
        updateAbout();
        updateYouAreInvited();
        updateCancelRequestButton();
        updateInteractive();
        updateArchived();
        updateAccessVisibility();
        updateGroupJoinButton();
        updateAdmins();
        updateMembers();
        updateGroupLeaveButton();
        logScreen();
    }

    public void loadGroup() {
        Context context = getContext();

        // A detached fragment has no context, so no request is started.
        if (context == null) {
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse>() {
            @Override
            public void onResponse(GroupResponse response) {
                // The context is checked again because the fragment may have been detached while
                // the request was in flight.
                Context context = getContext();

                if (context == null) {
                    return;
                }

                // The field is overwritten before the null check, so after a failure group is
                // null. The reload hooks and updateContents then skip their work.
                group = response;

                if (group == null) {
                    ToastHelper.showSocieToast(getContext(), R.string.members_group_hidden);
                    NavigationHelper.navigateUp(getContext());
                    return;
                }

                updateContents();

                if (group != null) {
                    // Only the members adapter is filled here. updateMembers, called through
                    // updateContents, sets just the count text and the visibility.
                    groupMembershipsAdapter.setGroupMemberships(group.groupMemberships);
                }

                // Hides the loading overlay that the join click shows.
                loadingAnimationContainer.setVisibility(View.GONE);

                if (getArguments() != null) {
                    // Unless the "disable_timeline_check" argument is true, a group with
                    // showTimeline set is not shown here. This screen closes and the group is
                    // opened through GroupHelper instead.
                    if (!getArguments().getBoolean("disable_timeline_check", false) && group != null && group.appendedGroup != null && group.appendedGroup.showTimeline) {
                        NavigationHelper.navigateUp(getContext());
                        GroupHelper.openGroup(getContext(), group.appendedGroup);
                    }
                }
            }

            @Override
            public void onRequestFailed(int code, ErrorMessage errorMessage) {
                // Any failed request is treated like an empty response, so the user sees the
                // hidden-group toast and the screen closes.
                onResponse(null);
            }
        };

        if (group != null) {
            new VolleyFeedLoader(listener, requireContext()).getGroup(group._id);
        }
    }

    /**
     * The colour and title change only when appendedGroup is present. The manage toolbar is shown
     * only to the current user when they are an admin of a group whose timeline is not shown.
     */
    private void updateToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if (group != null && group.appendedGroup != null) {
            ToolbarHelper.init(toolbar, GroupHelper.getColor(getContext(), group.appendedGroup));
            toolbar.setTitle(GroupHelper.getName(getContext(), group.appendedGroup));
        }

        ManageGroupToolbarView manageGroupToolbarView = requireView().findViewById(R.id.manage_group_toolbar_view);
        manageGroupToolbarView.setGroup(group);

        if (!GroupHelper.isCurrentUserAdmin(group) || group.appendedGroup.showTimeline) {
            manageGroupToolbarView.setVisibility(View.GONE);
        } else {
            manageGroupToolbarView.setVisibility(View.VISIBLE);
        }
    }

    private void updateImage() {
        // Hidden first so that a reload with no avatar URL, or with details turned off, does not
        // leave an older image visible.
        image.setVisibility(View.GONE);

        final String avatarUrl = GroupHelper.getAvatarUrl(requireContext(), group, false);

        if (TextUtils.isEmpty(avatarUrl) || !showDetails) {
            return;
        }

        image.setVisibility(View.VISIBLE);
        image.setImageURI(avatarUrl);

        // Tapping the avatar opens the full image in a MediaViewerFragment hosted by this
        // fragment's child fragment manager.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(avatarUrl)) {
                    MediaViewerFragment viewer = MediaViewerFragment.newInstance(avatarUrl);
                    viewer.show(getChildFragmentManager(), "MEDIA_VIEWER");
                }
            }
        });
    }

    private void updateName() {
        if (group == null) {
            return;
        }

        nameText.setText(GroupHelper.getName(getContext(), group.appendedGroup));
    }

    private void updateCanJoinMembershipCount() {
        if (group == null) {
            return;
        }

        TextView canJoinMembershipCountTextView = requireView().findViewById(R.id.can_join_membership_count_text_view);

        // GroupsViewHelper builds the text from appendedGroup alone, so it is already available
        // for the stub before the fetch.
        CharSequence canJoinMembershipCountText = GroupsViewHelper.getCanJoinMembershipCountText(getContext(), group.appendedGroup);
        canJoinMembershipCountTextView.setText(canJoinMembershipCountText);
    }

    private void updateAbout() {
        aboutText.setVisibility(View.GONE);

        if (group == null) {
            return;
        }

        // about exists only on the fetched response, so with a stub from AppendedGroup the
        // description stays hidden until the load completes.
        final String about = group.about;

        if (!TextUtils.isEmpty(about)) {
            aboutText.setVisibility(View.VISIBLE);
            TextViewHelper.setLinkifiedText(aboutText, about);
        }
    }

    private void updateArchived() {
        GroupArchivedView groupArchivedView = requireView().findViewById(R.id.group_archived_view);

        // The archived banner shows only when the group state is ARCHIVED and showDetails is true.
        if (group == null || group.appendedGroup.state != DocumentState.ARCHIVED || !showDetails) {
            groupArchivedView.setVisibility(View.GONE);
        } else {
            groupArchivedView.setGroup(group);
            groupArchivedView.setVisibility(View.VISIBLE);
        }

    }

    private void updateAccessVisibility() {
        IconTextView access = requireView().findViewById(R.id.access_view);
        IconTextView visibility = requireView().findViewById(R.id.visibility_view);

        // If the group can be joined it is marked public and the visibility row is hidden.
        // Otherwise it is private and the visibility row is shown. Example: canJoin false with
        // visibility HIDDEN gives a lock icon labelled private access, plus an eye-slash row
        // labelled hidden.
        if (group != null && group.appendedGroup.canJoin) {
            access.setIconText(R.string.fa_globe_europe);
            access.setTitleText(R.string.common_public_access);
            access.setDescriptionText(R.string.groups_public_access_description);
            visibility.setVisibility(View.GONE);
        } else {
            access.setIconText(R.string.fa_lock);
            access.setTitleText(R.string.common_private_access);
            access.setDescriptionText(R.string.groups_private_access_description);
            visibility.setVisibility(View.VISIBLE);
        }

        if (group != null && group.appendedGroup.visibility == GroupVisibility.HIDDEN) {
            visibility.setIconText(R.string.fa_eye_slash);
            visibility.setTitleText(R.string.common_hidden);
            visibility.setDescriptionText(R.string.groups_hidden_description);
        } else {
            visibility.setIconText(R.string.fa_eye);
            visibility.setTitleText(R.string.common_visible);
            visibility.setDescriptionText(R.string.groups_visible_description);
        }
    }

    private void setupMembers() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        membersRecyclerView.setLayoutManager(layoutManager);

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        membersRecyclerView.addItemDecoration(dividerDecoration);

        membersRecyclerView.setAdapter(groupMembershipsAdapter);
    }

    private void updateMembers() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        // The default state is "no members". It is reversed below only when at least one
        // membership exists.
        membersRecyclerView.setVisibility(View.GONE);
        noMembersText.setVisibility(View.VISIBLE);

        if (group == null) {
            return;
        }

        noMembersText.setText(getString(R.string.common_has_no_members, GroupHelper.getName(getContext(), group.appendedGroup)));

        // The count is the raw array length, null entries included, while updateAdmins skips
        // nulls. Example: three memberships show a count of "3" and the list; a null array shows
        // "0" and the no-members text.
        final int memberCount = group.groupMemberships != null ? group.groupMemberships.length : 0;

        membersCountText.setText(getString(R.string.common_members_count, String.valueOf(memberCount)));

        if (memberCount == 0) {
            return;
        }

        noMembersText.setVisibility(View.GONE);
        membersRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setupGroupJoinButton() {
        groupJoinButton.setOnClickListener(view -> {
            // The overlay is shown before any check. It is hidden again by the response listeners
            // or by the next successful load.
            loadingAnimationContainer.setVisibility(View.VISIBLE);
            if (group == null) {
                return;
            }

            Membership meMembership = DataController.getInstance().getMeMembership();

            if (meMembership != null) {
                // An open group or an existing invite lets the user join directly. Otherwise only
                // an access request is sent and logged, and the user must wait for the group's
                // approval.
                if (group.appendedGroup.canJoin || GroupHelper.getCurrentNonMemberStatus(group) == GroupNonMembersStatus.INVITED) {
                    VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnBecameMemberListener(), getContext());
                    // Accept invite/join group without the need of admin approval.
                    feedLoader.postGroupMembership(group._id, meMembership.get_id());
                } else {
                    VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnRequestedAccessListener(), getContext());
                    feedLoader.postRequestAccess(group._id, meMembership.get_id());
                    UtilAnalytics.logEvent(getContext(), "GROUP_REQUESTED_ACCESS");
                }
            }
        });
    }

    private void updateGroupJoinButton() {
        // The button is hidden unless every condition holds: the user is not a member; they are
        // invited, or the group allows joining or access requests; the group is not archived; and
        // no request is already pending. Example: a non-member with canRequestAccess and status
        // REQUESTED_ACCESS sees no join button, only the cancel-request button.
        groupJoinButton.setVisibility(View.GONE);

        if (!GroupHelper.isCurrentMembershipInGroup(group)) {
            if (GroupHelper.getCurrentNonMemberStatus(group) == GroupNonMembersStatus.INVITED || group.appendedGroup.canJoin || group.appendedGroup.canRequestAccess) {
                if (group.appendedGroup.state != DocumentState.ARCHIVED) {
                    if (GroupHelper.getCurrentNonMemberStatus(group) != GroupNonMembersStatus.REQUESTED_ACCESS) {
                        groupJoinButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    private void setupGroupLeaveButton() {
        // Leaving is handled by GroupHelper, which receives loadGroup as the callback to refresh
        // this page.
        groupLeaveButton.setOnClickListener(v -> GroupHelper.leaveGroup(getContext(), group, this::loadGroup));
    }

    private void updateGroupLeaveButton() {
        groupLeaveButton.setVisibility(View.GONE);

        if (group == null) {
            return;
        }

        // Shown only to current members of a group whose canLeave flag is set.
        if (group.appendedGroup.canLeave && GroupHelper.isCurrentMembershipInGroup(group)) {
            groupLeaveButton.setVisibility(View.VISIBLE);
        }
    }

    private void initAdmins() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());

        RecyclerView adminsRecyclerView = requireView().findViewById(R.id.admins_recycler_view);
        adminsRecyclerView.setLayoutManager(layoutManager);
        adminsRecyclerView.setAdapter(adminsAdapter);
        adminsRecyclerView.addItemDecoration(dividerDecoration);
    }

    private void updateAdmins() {
        Collection<GroupMembershipResponse> admins = new ArrayList<>();

        // Roles are compared with "admin" ignoring case, and null entries are skipped.
        if (group.groupMemberships != null) {
            for (GroupMembershipResponse groupMembership : group.groupMemberships) {
                if (groupMembership == null) {
                    continue;
                }

                if ("admin".equalsIgnoreCase(groupMembership.role)) {
                    admins.add(groupMembership);
                }
            }
        }

        View adminsView = requireView().findViewById(R.id.admins_view_group);

        // The admin section stays hidden when there are no admins, or when the viewer is not a
        // member, cannot join freely and is not invited. Example: a member viewing five
        // memberships with two admins sees the section with a count of "2".
        if (admins.isEmpty() || (!GroupHelper.isCurrentMembershipInGroup(group) && !group.appendedGroup.canJoin && GroupHelper.getCurrentNonMemberStatus(group) != GroupNonMembersStatus.INVITED)) {
            adminsView.setVisibility(View.GONE);
            return;
        }

        adminsView.setVisibility(View.VISIBLE);
        TextView adminsCountTextView = requireView().findViewById(R.id.admins_count_text_view);
        adminsCountTextView.setText(getString(R.string.common_admins_count, String.valueOf(admins.size())));
        adminsAdapter.setGroupMemberships(admins);
    }

    private void updateYouAreInvited() {
        Membership meMembership = DataController.getInstance().getMeMembership();

        View invitedViewContainer = requireView().findViewById(R.id.you_are_invited_view_group);
        View declineInviteButton = requireView().findViewById(R.id.decline_invite_button);

        // The invite panel and the decline button appear only when a current membership exists,
        // GroupHelper reports it as invited to this group, and the group is not archived.
        if (meMembership == null || !GroupHelper.isMembershipInvited(group, meMembership.get_id()) || group == null || group.appendedGroup.state == DocumentState.ARCHIVED) {
            invitedViewContainer.setVisibility(View.GONE);
            declineInviteButton.setVisibility(View.GONE);
            return;
        }

        invitedViewContainer.setVisibility(View.VISIBLE);
        IconTextView inviteInfoTextView = requireView().findViewById(R.id.you_are_invited_view);
        inviteInfoTextView.setIconText(R.string.fa_star);
        inviteInfoTextView.setIconBackgroundColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryYellow));
        inviteInfoTextView.setTitleText(R.string.groups_you_are_invited);
        inviteInfoTextView.setDescriptionText(getString(R.string.groups_tap_accept_invite, getString(R.string.common_become_member)));

        declineInviteButton.setVisibility(View.VISIBLE);
        // Declining deletes the invite for the current membership id and logs the event. The
        // listener then reloads so the panel disappears.
        declineInviteButton.setOnClickListener(view -> {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnInviteCancelledListener(), getContext());
            feedLoader.deleteGroupInvite(group._id, meMembership.get_id());
            UtilAnalytics.logEvent(getContext(), "GROUP_INVITE_REFUSED");
        });
    }

    private void updateInteractive() {
        IconTextView interactiveView = requireView().findViewById(R.id.interactive_view);
        // The interactive row shows only when appendedGroup has a MOMENTS module.
        if (group == null || GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS) == null) {
            interactiveView.setVisibility(View.GONE);
        } else {
            interactiveView.setIconText(R.string.fa_comments);
            interactiveView.setTitleText(R.string.groups_interactive_title);
            interactiveView.setDescriptionText(R.string.groups_interactive_subtitle);
            interactiveView.setVisibility(View.VISIBLE);
        }
    }

    private void updateCancelRequestButton() {
        View requestCancelledButton = requireView().findViewById(R.id.cancel_request_button);

        requestCancelledButton.setVisibility(View.GONE);

        // Visible only while the current user's request is pending. The click deletes the request
        // by group id and logs the cancellation.
        if (GroupHelper.getCurrentNonMemberStatus(group) == GroupNonMembersStatus.REQUESTED_ACCESS) {
            requestCancelledButton.setVisibility(View.VISIBLE);
            requestCancelledButton.setOnClickListener(view -> {
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnRequestCancelledListener(), getContext());
                feedLoader.deleteGroupRequest(group._id);
                UtilAnalytics.logEvent(getContext(), "GROUP_ACCESS_REQUEST_CANCELLED");
            });
        }
    }

    private void logScreen() {
        // Screen names come from the group type. Any type other than DISTRICT, TEAM or CIRCLE is
        // logged as "Group", and a null type logs nothing.
        if (!loggedScreen && group != null && group.appendedGroup.type != null) {
            String screenName;

            switch (group.appendedGroup.type) {
                case DISTRICT:
                    screenName = "District";
                    break;
                case TEAM:
                    screenName = "Team";
                    break;
                case CIRCLE:
                    screenName = "Circle";
                    break;
                default:
                    screenName = "Group";
                    break;
            }

            UtilAnalytics.logScreen(requireContext(), screenName, "group_id", group._id);
        }

        loggedScreen = true;
    }

    /**
     * After the pending request is deleted, the group is reloaded and the loading overlay is
     * hidden.
     */
    private class OnRequestCancelledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            loadGroup();
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * After an access request is sent, the group is reloaded so the join button gives way to the
     * cancel-request button.
     */
    private class OnRequestedAccessListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            loadGroup();
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads after a declined invite. Unlike the other listeners, it does not touch the loading
     * overlay.
     */
    private class OnInviteCancelledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            loadGroup();
        }
    }

    /**
     * Reloads after a direct join, confirms it with a toast, logs a "Group Joined" event with the
     * group id, and hides the overlay that the join click showed.
     */
    private class OnBecameMemberListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            loadGroup();
            ToastHelper.showSocieToast(getContext(), R.string.common_joined_group, R.string.fa_check);
            UtilAnalytics.logEvent(getContext(), "Group Joined", "group_id", group._id);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }
}
