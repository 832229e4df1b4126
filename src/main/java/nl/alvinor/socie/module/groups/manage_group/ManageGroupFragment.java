/*
 * Shows the management screen for one group, which arrives as the serialized "group" argument, and
 * lays out its option rows, leave button and archive button from that group's data. onViewCreated
 * reads the group, sets up the toolbar and calls updateView. When the window regains focus or the
 * fragment becomes the primary navigation fragment, the group is fetched again if DataController
 * has its id marked for update, and OnGroupLoadedListener swaps in the new group and rebuilds
 * toolbar and rows. Archiving is confirmed through a bottom sheet, sent as a state patch, and on
 * success the screen navigates up and marks the group lists for refresh.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.GroupType;
import nl.alvinor.socie.model.GroupVisibility;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.module.account.MyMembershipOptionView;
import nl.alvinor.socie.util.UtilAnalytics;

public class ManageGroupFragment extends Fragment {

    /**
     * Current group shown on screen; replaced wholesale by each reload, and read by the click
     * lambdas when they fire, so they always act on the latest copy.
     */
    private GroupResponse group;
    /**
     * Loading overlay shown while an archive request runs; only the failure path hides it again,
     * since success leaves the screen.
     */
    private View loadingAnimationViewGroup;

    /**
     * Passing the layout to the Fragment constructor lets the framework inflate it, so no
     * onCreateView override is needed.
     */
    public ManageGroupFragment() {
        super(R.layout.manage_group_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without arguments; the group must be
        // stored under the "group" key, because the toolbar setup below dereferences it straight
        // away.
        group = (GroupResponse) requireArguments().getSerializable("group");
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        initToolbar();
        // removeObjectIdToUpdate returns whether the id was marked; the id is set again after the
        // reload is queued, so the mark stays in DataController after this screen has consumed it.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();
                DataController.getInstance().setObjectIdToUpdate(group._id);
            }
        });

        // Runs after initToolbar; both read the same group field, which must already hold the
        // argument value.
        updateView();

        UtilAnalytics.logScreen(getContext(), "GROUP_MANAGE_SETTINGS");
    }

    /**
     * Reloads only when the fragment becomes primary and is attached to an activity, while the
     * status bar colour is updated on both gaining and losing primary status, using the flag to
     * decide.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        if (getActivity() != null && isPrimaryNavigationFragment) {
            if (DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();
                DataController.getInstance().setObjectIdToUpdate(group._id);
            }
        }

        if (group != null) {
            int backgroundColor = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, backgroundColor);
        }
    }

    /**
     * Does nothing once the view is gone, so a reload response arriving after the view is
     * destroyed cannot touch a missing toolbar.
     */
    private void initToolbar() {
        if (getView() == null) {
            return;
        }

        int backgroundColor = GroupHelper.getColor(getContext(), group.appendedGroup);

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, backgroundColor);
        toolbar.setTitle(R.string.groups_manage_group);
    }

    /**
     * Rebuilds every row from scratch on each call, so it can run again after a reload; when
     * appendedGroup is null it returns early and the rows keep whatever they showed before.
     */
    private void updateView() {
        if (getView() == null || group.appendedGroup == null) {
            return;
        }

        // Member requests.
        MyMembershipOptionView memberRequestsView = (MyMembershipOptionView) requireView().findViewById(R.id.member_requests_option_view);
        memberRequestsView.setIconText(R.string.fa_user_plus);
        memberRequestsView.setTitleText(R.string.groups_member_requests);
        memberRequestsView.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.member_requests_fragment, arguments);
        });

        // One request picks the singular text; any other count, including zero, is formatted into
        // the plural string, for example 3 becomes "3" in groups_open_requests_many.
        int openRequestCount = GroupHelper.getOpenRequestCount(group);
        if (openRequestCount == 1) {
            memberRequestsView.setSecondaryText(R.string.groups_open_requests_single);
        } else {
            String openRequestCountString = String.valueOf(openRequestCount);
            memberRequestsView.setSecondaryText(getString(R.string.groups_open_requests_many, openRequestCountString));
        }

        // Only the member requests row gets a badge, shown when at least one request is open; a
        // count of zero hides it.
        memberRequestsView.setBadgeVisible(openRequestCount > 0);

        MyMembershipOptionView outstandingInvitesView = (MyMembershipOptionView) requireView().findViewById(R.id.outstanding_invites_option_view);
        outstandingInvitesView.setIconText(R.string.fa_inbox_out);
        outstandingInvitesView.setTitleText(R.string.groups_outstanding_invites);
        outstandingInvitesView.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.outstanding_invites_fragment, arguments);
        });

        // Same singular/plural rule as above, but this row never shows a badge.
        int outstandingInvitationsCount = GroupHelper.getOutstandingInvitesCount(group);
        if (outstandingInvitationsCount == 1) {
            outstandingInvitesView.setSecondaryText(R.string.groups_outstanding_invites_single);
        } else {
            String outstandingInvitationsCountString = String.valueOf(outstandingInvitationsCount);
            outstandingInvitesView.setSecondaryText(getString(R.string.groups_outstanding_invites_many, outstandingInvitationsCountString));
        }

        // Members.
        MyMembershipOptionView membersView = (MyMembershipOptionView) requireView().findViewById(R.id.members_option_view);
        membersView.setIconText(R.string.fa_users);
        membersView.setTitleText(R.string.common_members);
        membersView.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.manage_group_members_fragment, arguments);
        });

        // membershipCount of 1 uses the singular text; 0 or 12 go through common_members_many with
        // the number as a string.
        if (group.appendedGroup.membershipCount == 1) {
            membersView.setSecondaryText(R.string.common_member_single);
        } else {
            membersView.setSecondaryText(getString(R.string.common_members_many, String.valueOf(group.appendedGroup.membershipCount)));
        }

        // Name and description.
        MyMembershipOptionView nameDescriptionView = (MyMembershipOptionView) requireView().findViewById(R.id.name_description_option_view);
        nameDescriptionView.setIconText(R.string.fa_info_circle);
        nameDescriptionView.setTitleText(R.string.common_name_and_description);
        // Rows without a chevron open a dialog in place instead of navigating to another screen.
        nameDescriptionView.hideChevron();
        nameDescriptionView.setOnClickListener(v -> {
            // Shown through the child fragment manager under a fixed tag, so the dialog belongs to
            // this fragment.
            NameDescriptionFragment.newInstance(group).show(getChildFragmentManager(), "NAME_DESCRIPTION");
        });

        // A circle that has a feed id hides the name and description row; any other group, or a
        // circle with an empty or null feed id, shows it.
        if (group.appendedGroup.type == GroupType.CIRCLE && !TextUtils.isEmpty(group.feed_id)) {
            nameDescriptionView.setVisibility(View.GONE);
        } else {
            nameDescriptionView.setVisibility(View.VISIBLE);
        }

        // Group color.
        MyMembershipOptionView groupColorView = (MyMembershipOptionView) requireView().findViewById(R.id.group_color_option_view);
        groupColorView.setIconText(R.string.fa_palette);
        groupColorView.setTitleText(R.string.groups_group_color);
        groupColorView.hideChevron();
        groupColorView.setOnClickListener(v -> {
            ManageGroupColorFragment.newInstance(group.appendedGroup).show(getChildFragmentManager(), "MANAGE_GROUP_COLOR");
        });

        // Group image.
        MyMembershipOptionView groupImageView = (MyMembershipOptionView) requireView().findViewById(R.id.group_image_option_view);
        groupImageView.setIconText(R.string.fa_image);
        groupImageView.setTitleText(R.string.groups_group_image);
        groupImageView.hideChevron();
        groupImageView.setOnClickListener(v -> {
            ManageGroupImageFragment.newInstance(group.appendedGroup).show(getChildFragmentManager(), "MANAGE_GROUP_IMAGE");
        });

        // Team groups hide the image row.
        if (group.appendedGroup.type == GroupType.TEAM) {
            groupImageView.setVisibility(View.GONE);
        } else {
            groupColorView.setVisibility(View.VISIBLE);
        }

        // Access and visibility.
        MyMembershipOptionView accessVisibilityView = (MyMembershipOptionView) requireView().findViewById(R.id.access_visibility_option_view);
        accessVisibilityView.setIconText(R.string.fa_shield_alt);
        accessVisibilityView.setTitleText(R.string.groups_access_and_visibility);
        accessVisibilityView.hideChevron();
        accessVisibilityView.setOnClickListener(v -> {
            AccessVisibilityFragment.newInstance(group).show(getChildFragmentManager(), "ACCESS_VISIBILITY");
        });

        // canJoin takes precedence: a joinable group reads as public whatever its visibility; only
        // non-joinable groups are split by whether the visibility is HIDDEN.
        if (group.appendedGroup.canJoin) {
            accessVisibilityView.setSecondaryText(R.string.groups_privacy_subtitle_public);
        } else {
            if (group.appendedGroup.visibility == GroupVisibility.HIDDEN) {
                accessVisibilityView.setSecondaryText(R.string.groups_privacy_subtitle_private_hidden);
            } else {
                accessVisibilityView.setSecondaryText(R.string.groups_privacy_subtitle_private_visible);
            }
        }

        // Notifications settings.
        MyMembershipOptionView notificationsSettingsView = (MyMembershipOptionView) requireView().findViewById(R.id.notifications_settings_option_view);
        notificationsSettingsView.setIconText(R.string.fa_bell);
        notificationsSettingsView.setTitleText(R.string.common_notifications_settings);
        notificationsSettingsView.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            // Unlike the other rows, this destination receives the appended group, not the whole
            // response.
            arguments.putSerializable("group", group.appendedGroup);

            NavigationHelper.navigate(getContext(), R.id.group_notification_settings_fragment, arguments);
        });

        // Icon color: group color, or the primary blue when the group color is too light.
        int color = GroupHelper.getColor(getContext(), group.appendedGroup);
        // All eight option rows share the resulting icon colour.
        if (!ColorHelper.isDarkColor(color)) {
            color = ContextCompat.getColor(requireContext(), R.color.btnPrimaryBlue);
        }

        memberRequestsView.setIconTextColor(color);
        outstandingInvitesView.setIconTextColor(color);
        membersView.setIconTextColor(color);
        nameDescriptionView.setIconTextColor(color);
        groupColorView.setIconTextColor(color);
        groupImageView.setIconTextColor(color);
        accessVisibilityView.setIconTextColor(color);
        notificationsSettingsView.setIconTextColor(color);

        // Leave group button.
        View leaveGroupButton = requireView().findViewById(R.id.leave_group_button);
        // The navigate-up callback is handed to GroupHelper.leaveGroup, which decides when to run
        // it.
        leaveGroupButton.setOnClickListener(v -> GroupHelper.leaveGroup(getContext(), group, () -> NavigationHelper.navigateUp(getContext())));
        if (group.appendedGroup.canLeave) {
            leaveGroupButton.setVisibility(View.VISIBLE);
        } else {
            leaveGroupButton.setVisibility(View.GONE);
        }

        // Archive group button.
        View archiveGroupButton = requireView().findViewById(R.id.archive_group_button);
        // For an archived group the archive button stays hidden and gets no click listener.
        if (group.appendedGroup.state == DocumentState.ARCHIVED) {
            // If the group is archived we can hide the options which are related to an active group.
            requireView().findViewById(R.id.to_review_view_group).setVisibility(View.GONE);
            outstandingInvitesView.setVisibility(View.GONE);
            requireView().findViewById(R.id.group_settings_view_group).setVisibility(View.GONE);
            archiveGroupButton.setVisibility(View.GONE);

        } else {
            // Visibility is set explicitly because updateView can run again on a reloaded group.
            archiveGroupButton.setVisibility(View.VISIBLE);
            archiveGroupButton.setOnClickListener(v -> {
                // The context is taken when the button is clicked, not when updateView runs, so it
                // reflects the fragment's attachment at that moment.
                Context context = requireContext();
                int textRedColor = ContextCompat.getColor(context, R.color.txtRed);

                GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());

                BottomSheetOption archiveGroupOption = new BottomSheetOption();
                archiveGroupOption.setIcon(requireContext(), R.string.fa_archive);
                archiveGroupOption.setLabel(requireContext(), R.string.groups_archive_group);
                archiveGroupOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
                archiveGroupOption.setIconTextColor(textRedColor);
                archiveGroupOption.setLabelTextColor(textRedColor);
                archiveGroupOption.setOnClickListener(v2 -> {
                    // The sheet is dismissed before the request starts, so the loading overlay is
                    // what the user sees while it runs.
                    genericBottomSheet.dismiss();

                    loadingAnimationViewGroup.setVisibility(View.VISIBLE);

                    // The patch carries only the new state, ARCHIVED.
                    GroupPatchInput input = new GroupPatchInput();
                    input.state = DocumentState.ARCHIVED;
                    new VolleyFeedLoader(new OnGroupArchivedListener(), getContext()).patchGroup(group._id, input);
                });

                // The sheet lists this single archive option, so choosing it is the confirmation
                // step.
                List<BottomSheetOption> options = new ArrayList<>();
                options.add(archiveGroupOption);

                genericBottomSheet.setTitle(R.string.groups_archive_group_title);
                genericBottomSheet.setSubtitleText(R.string.groups_archive_group_message);

                genericBottomSheet.setBottomSheetOptions(options);

                genericBottomSheet.show();
            });
        }
    }

    /**
     * Fetches the group by its current id; the result is applied by OnGroupLoadedListener.
     */
    private void loadGroup() {
        new VolleyFeedLoader(new OnGroupLoadedListener(), getContext()).getGroup(group._id);
    }

    /**
     * Handles the archive patch result; its response carries no data, only the signal of success.
     */
    private class OnGroupArchivedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void data) {
            // Leaves the screen first, then marks the groups module, this group's id and the
            // MY_GROUPS menu id in DataController so those screens reload when they next check.
            NavigationHelper.navigateUp(getContext());

            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Lets the base listener handle the error first, then hides the overlay so the screen
            // is usable again.
            super.onRequestFailed(statusCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a reloaded group to the screen.
     */
    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {
        @Override
        public void onResponse(GroupResponse data) {
            // Replaces the field before rebuilding, so initToolbar, updateView and the click
            // lambdas all use the new data.
            group = data;
            initToolbar();
            updateView();
        }
    }
}
