/*
 * Fills the header above a group's timeline with the group's avatar, name and member info, archive
 * state, a write-post entry, admin set-up prompts, an invite prompt, the posts header or empty
 * text, and a notifications prompt. Three setters push state in. setGroup stores the group, looks
 * up its moments module and redraws the group-derived parts. setPostCount redraws the
 * post-dependent parts, and setIsFollowingGroupMomentsModule redraws the notifications prompt.
 * Click handlers read the fields when tapped, so they act on whatever group and module were set
 * last. The notifications prompt reads its stored prompt flag only once setGroup has found a
 * moments module.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.module.groups.GroupsViewHelper;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.module.groups.manage_group.NameDescriptionFragment;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.module.sharemoment.WritePostView;

import org.joda.time.LocalDateTime;

public class GroupTimelineHeaderView extends FrameLayout {

    private GroupResponse group;
    /**
     * Moments module of the current group, looked up in setGroup. It is null until then, becomes
     * null for a group without such a module, and keeps its old value when setGroup receives null.
     */
    private GroupModuleResponse groupMomentsModule;
    private final EnableGroupNotificationsView enableGroupNotificationsView;
    /**
     * Post count from the last setPostCount call. Zero, which is also the value before any call,
     * shows the write-first-post prompt, hides the posts header and may show the no-posts text.
     */
    private int postCount;
    private boolean isFollowingGroupMomentsModule;

    public GroupTimelineHeaderView(Context context) {
        super(context);

        inflate(context, R.layout.group_timeline_header_view, this);

        // The group is read at tap time rather than captured here, so the header opens whichever
        // group was set last, with its details section hidden and the timeline check turned off.
        findViewById(R.id.header_view_group).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            bundle.putBoolean("show_details", false);
            bundle.putBoolean("disable_timeline_check", true);
            NavigationHelper.navigate(getContext(), R.id.group_fragment, bundle);
        });

        // Search is scoped to the moments module id. The group colour is passed only when the
        // group and its appended group are present.
        findViewById(R.id.search_button).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", groupMomentsModule._id);
            if (group != null && group.appendedGroup != null) {
                bundle.putString("group_color", group.appendedGroup.color);
            }
            NavigationHelper.navigate(getContext(), R.id.search_moments_fragment, bundle);
        });

        // Media and documents screens receive the same bundle from getMediaBundle, which is built
        // fresh on each tap.
        findViewById(R.id.media_button).setOnClickListener((view) -> NavigationHelper.navigate(getContext(), R.id.moments_media_screen_fragment, getMediaBundle()));

        findViewById(R.id.documents_button).setOnClickListener((view) -> NavigationHelper.navigate(getContext(), R.id.moments_documents_screen_fragment, getMediaBundle()));

        // Kept in a field because setGroup and updateEnableGroupNotificationsView both update this
        // view after construction.
        enableGroupNotificationsView = findViewById(R.id.enable_group_notifications_view);
    }

    /**
     * Stores the group and hands the moments module id to the notifications view when one exists.
     * It then redraws the group-based parts of the header.
     */
    public void setGroup(GroupResponse group) {
        this.group = group;

        if (group != null) {
            groupMomentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (groupMomentsModule != null) {
                enableGroupNotificationsView.setGroupMomentsModuleId(groupMomentsModule._id);
            }
        }

        // updateView returns at once for a null group, so setGroup(null) clears the field but
        // leaves the visible parts showing the previous group.
        updateView();
    }

    /**
     * updateSetUpGroup runs before updatePostsText because updatePostsText decides on the no-posts
     * text by reading the set-up container's visibility.
     */
    public void setPostCount(int postCount) {
        this.postCount = postCount;

        updateSetUpGroup();
        updatePostsHeader();
        updatePostsText();
    }

    public void setIsFollowingGroupMomentsModule(boolean isFollowingGroupMomentsModule) {
        this.isFollowingGroupMomentsModule = isFollowingGroupMomentsModule;

        updateEnableGroupNotificationsView();
    }

    /**
     * The helpers below dereference group.appendedGroup directly, which is why this method returns
     * early when group is null.
     */
    private void updateView() {
        if (group == null) {
            return;
        }

        updateAvatar();

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(GroupHelper.getName(getContext(), group.appendedGroup));

        updateCanJoinMembershipCount();

        updateArchived();

        updateWritePost();

        updateSetUpGroup();

        updateInviteMembers();
    }

    /**
     * The click listener is reattached on every refresh. The image is hidden when the group has no
     * avatar URL, so an empty avatar never shows a blank frame.
     */
    private void updateAvatar() {
        String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group);

        SimpleDraweeView imageView = findViewById(R.id.image_view);
        imageView.setOnClickListener(new OnImageClickListener());

        if (TextUtils.isEmpty(avatarUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(avatarUrl);
        }
    }

    private void updateCanJoinMembershipCount() {
        TextView canJoinMembershipCountTextView = findViewById(R.id.can_join_membership_count_text_view);
        canJoinMembershipCountTextView.setText(GroupsViewHelper.getCanJoinMembershipCountText(getContext(), group.appendedGroup));
    }

    /**
     * The archived notice receives the group only when it is shown. A group in any other state
     * just hides the notice.
     */
    private void updateArchived() {
        GroupArchivedView archivedView = findViewById(R.id.group_archived_view);
        if (group.appendedGroup.state == DocumentState.ARCHIVED) {
            archivedView.setGroup(group);
            archivedView.setVisibility(View.VISIBLE);
        } else {
            archivedView.setVisibility(View.GONE);
        }
    }

    /**
     * Posting is offered only for groups that are not archived. The listener is set either way, so
     * the view is ready if a later refresh shows it.
     */
    private void updateWritePost() {
        WritePostView writePostView = findViewById(R.id.write_post_view);
        writePostView.setOnWritePostClickListener(this::showAddMoment);

        if (group.appendedGroup.state == DocumentState.ARCHIVED) {
            writePostView.setVisibility(View.GONE);
        } else {
            writePostView.setVisibility(View.VISIBLE);
        }
    }

    private void showAddMoment() {
        showAddMoment(false);
    }

    /**
     * Opens the add-moment sheet for the group's moments module. It does nothing when no module is
     * known or the context yields no fragment manager. The shown callers pass false for openFiles.
     */
    private void showAddMoment(boolean openFiles) {
        FragmentManager fragmentManager = ContextHelper.getFragmentManager(getContext());
        if (groupMomentsModule != null && fragmentManager != null) {
            AddMomentBottomSheet bottomSheet = AddMomentBottomSheet.newInstanceGroupsModule(groupMomentsModule._id, group.appendedGroup, openFiles);
            bottomSheet.show(fragmentManager, "ADD_MOMENT");
        }
    }

    /**
     * Set-up prompts appear only for an admin, within seven days of the group's creation, in a
     * group that is not archived. For example, a group created 3 days ago is after now minus 7
     * days and qualifies, while one created 8 days ago does not. Each prompt's icon takes the
     * group colour, which stays 0 when there is no group.
     */
    private void updateSetUpGroup() {
        int color = 0;

        if (group != null) {
            color = GroupHelper.getColor(getContext(), group.appendedGroup);
        }

        boolean showSetUp = false;

        if (GroupHelper.isCurrentUserAdmin(group) && group.getCreated().isAfter(LocalDateTime.now().minusDays(7))
                && group.appendedGroup.state != DocumentState.ARCHIVED) {
            GroupFurtherSetUpView addDescriptionSetUpView = findViewById(R.id.add_description_set_up_view);
            // A missing description shows the add-description prompt, which opens the name and
            // description editor in the enclosing fragment.
            if (TextUtils.isEmpty(group.about)) {
                addDescriptionSetUpView.setIconText(R.string.fa_info_circle);
                addDescriptionSetUpView.setIconTextColor(color);
                addDescriptionSetUpView.setText(R.string.groups_add_description);
                addDescriptionSetUpView.setVisibility(View.VISIBLE);
                addDescriptionSetUpView.setOnClickListener(v -> NameDescriptionFragment.newInstance(group).show(FragmentManager.findFragment(this).getChildFragmentManager(), "NAME_DESCRIPTION"));

                showSetUp = true;
            } else {
                addDescriptionSetUpView.setVisibility(View.GONE);
            }

            GroupFurtherSetUpView writeFirstPostSetUpView = findViewById(R.id.write_first_post_set_up_view);
            // With no posts the write-first-post prompt opens the same add-moment sheet as the
            // write-post entry.
            if (postCount == 0) {
                writeFirstPostSetUpView.setIconText(R.string.fa_edit);
                writeFirstPostSetUpView.setIconTextColor(color);
                writeFirstPostSetUpView.setText(R.string.common_write_first_post);
                writeFirstPostSetUpView.setVisibility(View.VISIBLE);
                writeFirstPostSetUpView.setOnClickListener(view -> showAddMoment());

                showSetUp = true;
            } else {
                writeFirstPostSetUpView.setVisibility(View.GONE);
            }
        }

        // When the outer condition fails, the two prompts keep their previous visibility, but this
        // container is hidden, so neither shows.
        View setUpGroupView = findViewById(R.id.set_up_group_view_group);
        if (showSetUp) {
            setUpGroupView.setVisibility(View.VISIBLE);
        } else {
            setUpGroupView.setVisibility(View.GONE);
        }
    }

    /**
     * The invite prompt shows only for an admin of a group that is not archived, has no feed_id,
     * and has at most one membership, while the app's MEMBERS module is in the menu. For example,
     * a membershipCount of 1 (just the admin) shows it, and 2 hides it.
     */
    private void updateInviteMembers() {
        Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");
        View inviteMembersViewGroup = findViewById(R.id.invite_members_view_group);
        if (GroupHelper.isCurrentUserAdmin(group) &&
                group.appendedGroup.membershipCount <= 1 &&
                TextUtils.isEmpty(group.feed_id) &&
                membersModule != null && ModuleHelper.isInMenu(membersModule.get_id())
                && group.appendedGroup.state != DocumentState.ARCHIVED && TextUtils.isEmpty(group.feed_id)) {
            inviteMembersViewGroup.setVisibility(View.VISIBLE);
        } else {
            inviteMembersViewGroup.setVisibility(View.GONE);
        }

        // The invite button listener is set regardless of the container's visibility.
        findViewById(R.id.invite_members_button).setOnClickListener(view -> InviteMembersFragment.show(view, group));
    }

    private void updatePostsHeader() {
        View postsHeaderView = findViewById(R.id.posts_header_view_group);

        if (postCount == 0) {
            postsHeaderView.setVisibility(View.GONE);
        } else {
            postsHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-posts text appears only for zero posts when the set-up prompts are not visible, so it
     * never competes with the write-first-post prompt.
     */
    private void updatePostsText() {
        View setUpGroupViewGroup = findViewById(R.id.set_up_group_view_group);
        View noPostsSharedTextView = findViewById(R.id.no_posts_shared_text_view);

        if (postCount == 0 && setUpGroupViewGroup.getVisibility() != View.VISIBLE) {
            noPostsSharedTextView.setVisibility(View.VISIBLE);
        } else {
            noPostsSharedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the enable-notifications prompt only when the user is not following the moments module
     * and has never been prompted for it.
     */
    private void updateEnableGroupNotificationsView() {
        Membership myMembership = DataController.getInstance().getMeMembership();
        boolean wasPrompted = false;
        if (myMembership != null && groupMomentsModule != null) {
            // The flag is a long stored under the membership id, then
            // "_group_notification_prompted", then the module id. Any nonzero value counts as
            // already prompted, and the default 0 means not prompted.
            long wasPromptedLong = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getLong(myMembership.get_id() + "_group_notification_prompted" + groupMomentsModule._id, 0L);
            wasPrompted = wasPromptedLong != 0L;
        }

        if (!isFollowingGroupMomentsModule && !wasPrompted) {
            // The icon takes the group colour only when the group is known. Otherwise it keeps
            // whatever colour it had before.
            if (group != null && group.appendedGroup != null) {
                enableGroupNotificationsView.setIconColor(ColorHelper.parseColor(group.appendedGroup.color));
            }
            enableGroupNotificationsView.setVisibility(View.VISIBLE);
        } else {
            enableGroupNotificationsView.setVisibility(View.GONE);
        }
    }

    /**
     * Both entries are optional: the module id is added only when a moments module is known, and
     * the toolbar colour only when the group has a colour string to parse.
     */
    private Bundle getMediaBundle() {
        Bundle bundle = new Bundle();
        if (groupMomentsModule != null) {
            bundle.putString("module_id", groupMomentsModule._id);
        }

        if (group != null && group.appendedGroup != null && group.appendedGroup.color != null) {
            bundle.putInt("toolbar_color", ColorHelper.parseColor(group.appendedGroup.color));
        }

        return bundle;
    }

    /**
     * Looks up the avatar URL again at tap time and does nothing when it is empty. Otherwise it
     * opens the full-screen media viewer in the child fragment manager of the fragment hosting the
     * tapped view.
     */
    private class OnImageClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group);
            if (!TextUtils.isEmpty(avatarUrl)) {
                FragmentManager fragmentManager = FragmentManager.findFragment(view).getChildFragmentManager();
                MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(avatarUrl);
                mediaViewerFragment.show(fragmentManager, "MEDIA_VIEWER");
            }
        }
    }
}
