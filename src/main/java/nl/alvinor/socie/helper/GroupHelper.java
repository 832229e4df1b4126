/*
 * Reads group data from the Socie API responses for display: name, avatar letters or image url,
 * color, and membership roles, invites and access requests. Membership lookups compare ids
 * ignoring case, and the "current" variants take the id from DataController's me membership, so
 * they find nothing when there is no me membership. Invites and access requests live in the
 * group's non-members, matched on their appended membership's id rather than a membership_id
 * field. openGroup and leaveGroup hand off to navigation and a confirm dialog.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.GroupType;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersStatus;
import nl.alvinor.socie.module.groups.group_timeline.LastMemberLeaveGroupDialog;

public final class GroupHelper {

    /**
     * Roles are compared to this ignoring case, so "Admin" also counts.
     */
    private static final String ROLE_ADMIN = "admin";

    private GroupHelper() {
    }

    /**
     * Gives an empty string rather than null for a missing group or name, so callers need no null
     * check.
     */
    public static String getName(Context context, AppendedGroup group) {
        if (group == null || group.name == null) {
            return "";
        }
        return group.name;
    }

    /**
     * Stored avatar letters win; otherwise initials come from the name, and a null group gives an
     * empty string.
     */
    public static String getAvatarLetters(AppendedGroup group) {
        if (group == null) {
            return "";
        }
        if (!TextUtils.isEmpty(group.avatarLetters)) {
            return group.avatarLetters;
        }
        return getInitials(group.name);
    }

    public static String getAvatarUrl(Context context, AppendedGroup group) {
        return getAvatarUrl(context, group, false);
    }

    /**
     * Url of the group's image (its thumbnail when asked), or null when it has none.
     */
    public static String getAvatarUrl(Context context, AppendedGroup group, boolean thumbnail) {
        if (group == null) {
            return null;
        }

        // Only the first image is looked at; an image wins over the photo url, and a null or
        // id-less first image falls through to the photo.
        if (group.images != null && group.images.length > 0 && group.images[0] != null && group.images[0].get_id() != null) {
            String imageId = group.images[0].get_id();
            return thumbnail ? ImageHelper.getThumbImageById(context, imageId) : ImageHelper.getLargeImageById(context, imageId);
        }

        if (!TextUtils.isEmpty(group.photo)) {
            return group.photo;
        }

        return null;
    }

    public static String getAvatarUrl(Context context, GroupResponse group) {
        return getAvatarUrl(context, group, false);
    }

    public static String getAvatarUrl(Context context, GroupResponse group, boolean thumbnail) {
        // Unwraps the response to its appended group, so both overloads share the same fallback
        // order.
        return group != null ? getAvatarUrl(context, group.appendedGroup, thumbnail) : null;
    }

    /**
     * Color of the group, or the primary color when it has none.
     */
    public static int getColor(Context context, AppendedGroup group) {
        if (group != null && !TextUtils.isEmpty(group.color)) {
            return ColorHelper.parseColor(group.color);
        }
        return ColorHelper.getPrimaryColor(context);
    }

    /**
     * Null entries are skipped and a null array gives an empty list, so callers never get null.
     */
    public static List<AppendedGroup> filter(AppendedGroup[] groups, GroupType type) {
        List<AppendedGroup> filteredGroups = new ArrayList<>();
        if (groups != null) {
            for (AppendedGroup group : groups) {
                if (group != null && group.type == type) {
                    filteredGroups.add(group);
                }
            }
        }
        return filteredGroups;
    }

    /**
     * Returns the first module of the type, or null when there is none or the group has no
     * modules.
     */
    public static GroupModuleResponse getModule(AppendedGroup group, ModuleType type) {
        if (group == null || group.modules == null) {
            return null;
        }

        for (GroupModuleResponse module : group.modules) {
            if (module != null && module.type == type) {
                return module;
            }
        }
        return null;
    }

    public static GroupMembershipResponse getGroupMembership(GroupResponse group, String membershipId) {
        if (group == null || group.groupMemberships == null || membershipId == null) {
            return null;
        }

        for (GroupMembershipResponse groupMembership : group.groupMemberships) {
            // membershipId is the receiver, so an entry with a null membership_id simply doesn't
            // match; the first match wins.
            if (groupMembership != null && membershipId.equalsIgnoreCase(groupMembership.membership_id)) {
                return groupMembership;
            }
        }
        return null;
    }

    public static boolean isCurrentMembershipInGroup(GroupResponse group) {
        // With no me membership the id is null and getGroupMembership returns null, so this gives
        // false.
        return getGroupMembership(group, getMeMembershipId()) != null;
    }

    public static boolean isUserAdmin(GroupResponse group, String membershipId) {
        GroupMembershipResponse groupMembership = getGroupMembership(group, membershipId);
        // A membership not in the group, or a null id, is never admin.
        return groupMembership != null && ROLE_ADMIN.equalsIgnoreCase(groupMembership.role);
    }

    public static boolean isCurrentUserAdmin(GroupResponse group) {
        return isUserAdmin(group, getMeMembershipId());
    }

    /**
     * Counts every admin entry; a null group or list gives 0.
     */
    public static int getAdminCount(GroupResponse group) {
        int count = 0;
        if (group != null && group.groupMemberships != null) {
            for (GroupMembershipResponse groupMembership : group.groupMemberships) {
                if (groupMembership != null && ROLE_ADMIN.equalsIgnoreCase(groupMembership.role)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Whether the current membership is invited to, or asked access to, the group it is not a member of; null when
     * neither.
     */
    public static GroupNonMembersStatus getCurrentNonMemberStatus(GroupResponse group) {
        GroupNonMembersResponse nonMember = getNonMember(group, getMeMembershipId());
        return nonMember != null ? nonMember.status : null;
    }

    public static boolean isMembershipInvited(GroupResponse group, String membershipId) {
        GroupNonMembersResponse nonMember = getNonMember(group, membershipId);
        // Only INVITED counts; a request for access from the same membership gives false.
        return nonMember != null && nonMember.status == GroupNonMembersStatus.INVITED;
    }

    /**
     * Number of memberships that asked access to the group.
     */
    public static int getOpenRequestCount(GroupResponse group) {
        return getNonMemberCount(group, GroupNonMembersStatus.REQUESTED_ACCESS);
    }

    /**
     * Number of memberships that are invited to the group and did not answer yet.
     */
    public static int getOutstandingInvitesCount(GroupResponse group) {
        return getNonMemberCount(group, GroupNonMembersStatus.INVITED);
    }

    /**
     * Opens the group's timeline, or its details when it has no timeline.
     */
    public static void openGroup(Context context, AppendedGroup group) {
        if (group == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);

        // The group is passed whole under the "group" key to either destination.
        if (group.showTimeline) {
            NavigationHelper.navigate(context, R.id.group_timeline_fragment, bundle);
        } else {
            NavigationHelper.navigate(context, R.id.group_fragment, bundle);
        }
    }

    /**
     * Asks to confirm leaving the group, then removes the current membership from it.
     *
     * @param onGroupLeft Run when the membership has left the group
     */
    public static void leaveGroup(Context context, GroupResponse group, Runnable onGroupLeft) {
        // onGroupLeft runs only from onResponse of the listener the dialog receives.
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(context) {
            @Override
            public void onResponse(Void response) {
                if (onGroupLeft != null) {
                    onGroupLeft.run();
                }
            }
        };

        new LastMemberLeaveGroupDialog(context, group, listener).show();
    }

    private static GroupNonMembersResponse getNonMember(GroupResponse group, String membershipId) {
        if (group == null || group.nonMembers == null || membershipId == null) {
            return null;
        }

        for (GroupNonMembersResponse nonMember : group.nonMembers) {
            // Non-members are matched on their appended membership's _id, ignoring case, unlike
            // getGroupMembership which reads membership_id.
            if (nonMember != null && nonMember.appendedMembership != null && membershipId.equalsIgnoreCase(nonMember.appendedMembership._id)) {
                return nonMember;
            }
        }
        return null;
    }

    private static int getNonMemberCount(GroupResponse group, GroupNonMembersStatus status) {
        int count = 0;
        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                // Status is an enum compared with ==; an entry with a null status never counts.
                if (nonMember != null && nonMember.status == status) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * First letters of the first and last word of the name, e.g. "JS" for "Junior Squad".
     */
    private static String getInitials(String name) {
        // The trim check also rejects names of only whitespace, which would leave no word to take
        // a letter from.
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "";
        }

        // Splits the trimmed name on runs of whitespace: "  Team  " gives one word and "T",
        // "Junior Squad Red" gives "JR".
        String[] words = name.trim().split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        // Uppercased in the default locale.
        return initials.toUpperCase();
    }

    private static String getMeMembershipId() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Null when DataController has no me membership; every lookup above then finds nothing.
        return meMembership != null ? meMembership.get_id() : null;
    }
}
