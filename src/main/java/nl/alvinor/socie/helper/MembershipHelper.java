/*
 * Static helpers that turn membership data into what screens show and do: names, avatar letters
 * and URLs, gender labels, visibility, edit rights and opening a profile. Most overloads funnel
 * into one worker, so the avatar URL overloads all end in the private four-argument method, and
 * the gender string overload maps its text to a MembershipGender before the enum overload picks
 * the label. canEditMembership reads the DataController singleton's members module and family
 * memberships, and openMembership prefers the context's NavController over starting a
 * FullScreenFragmentActivity.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.NavController;

import java.util.List;

import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipGender;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Person;

public final class MembershipHelper {
    private MembershipHelper() {
    }

    public static String getFullName(Context context, AppendedMembership membership) {
        String fullName = null;
        if (membership != null) {
            // A non-empty fullName from the membership wins; otherwise the parts are joined, so a
            // null fullName with "Jan", null and "Dijk" gives "Jan Dijk".
            fullName = !TextUtils.isEmpty(membership.fullName) ? membership.fullName : getFullName(membership.firstName, membership.middleName, membership.lastName);
        }

        // Covers both a null membership and parts that are all blank, since the join then yields
        // "" rather than null.
        if (TextUtils.isEmpty(fullName)) {
            return context.getString(R.string.common_membership_unknown);
        }
        return fullName;
    }

    /**
     * The name parts that are set, separated by spaces, e.g. "Jan van Dijk".
     */
    public static String getFullName(String firstName, String middleName, String lastName) {
        StringBuilder fullName = new StringBuilder();
        for (String namePart : new String[]{firstName, middleName, lastName}) {
            // TextUtils.isEmpty catches null and "", and the trim check also skips whitespace-only
            // parts such as "  ", so no double spaces appear.
            if (!TextUtils.isEmpty(namePart) && !namePart.trim().isEmpty()) {
                // The space goes only between parts: "Jan", " van ", "Dijk" becomes "Jan van
                // Dijk", with the middle part trimmed.
                if (fullName.length() > 0) {
                    fullName.append(' ');
                }
                fullName.append(namePart.trim());
            }
        }
        return fullName.toString();
    }

    /**
     * Letters shown in the avatar of a membership without image: its avatar letters, or the initials of its first and
     * last name.
     */
    public static String getAvatarLetters(AppendedMembership membership) {
        if (membership == null) {
            return "";
        }
        // Set avatar letters are returned as they are, without trimming or upper-casing.
        if (!TextUtils.isEmpty(membership.avatarLetters)) {
            return membership.avatarLetters;
        }

        StringBuilder letters = new StringBuilder();
        // Takes the first character after trimming, and the middle name is never used: " jan " and
        // "dijk" give "jd", upper-cased to "JD". With neither name set the result is "".
        if (!TextUtils.isEmpty(membership.firstName) && !membership.firstName.trim().isEmpty()) {
            letters.append(membership.firstName.trim().charAt(0));
        }
        if (!TextUtils.isEmpty(membership.lastName) && !membership.lastName.trim().isEmpty()) {
            letters.append(membership.lastName.trim().charAt(0));
        }
        return letters.toString().toUpperCase();
    }

    public static String getAvatarUrl(Context context, AppendedMembership membership) {
        return getAvatarUrl(context, membership, false);
    }

    /**
     * Url of the membership's image (its thumbnail when asked), or null when it has none.
     */
    public static String getAvatarUrl(Context context, AppendedMembership membership, boolean thumbnail) {
        if (membership == null) {
            return null;
        }
        // The thumbnail flag only matters when an image id is set; an external photo URL is
        // returned as it is.
        return getAvatarUrl(context, membership.image_id, membership.photo, thumbnail);
    }

    public static String getAvatarUrl(Context context, Person person) {
        if (person == null) {
            return null;
        }
        // A person always gets the large image, as this overload passes no thumbnail flag.
        return getAvatarUrl(context, person.image_id, person.photo);
    }

    /**
     * Url of a Socie image, or else of an external photo; null when there is neither.
     */
    public static String getAvatarUrl(Context context, String imageId, String photo) {
        return getAvatarUrl(context, imageId, photo, false);
    }

    private static String getAvatarUrl(Context context, String imageId, String photo, boolean thumbnail) {
        // The image id takes precedence over the photo even when both are set; ImageHelper builds
        // the URL from the id.
        if (!TextUtils.isEmpty(imageId)) {
            return thumbnail ? ImageHelper.getThumbImageById(context, imageId) : ImageHelper.getLargeImageById(context, imageId);
        }
        if (!TextUtils.isEmpty(photo)) {
            return photo;
        }
        return null;
    }

    public static String getGender(Context context, MembershipGender gender) {
        // Null and every other enum value fall through to the unknown label.
        if (gender == MembershipGender.MALE) {
            return context.getString(R.string.common_gender_male);
        } else if (gender == MembershipGender.FEMALE) {
            return context.getString(R.string.common_gender_female);
        }
        return context.getString(R.string.common_gender_unknown);
    }

    /**
     * @param gender "MALE", "FEMALE" or their first letter ("M", "F" or the Dutch "V")
     */
    public static String getGender(Context context, String gender) {
        MembershipGender membershipGender = MembershipGender.UNKNOWN;
        if (gender != null) {
            // Trimming and upper-casing let " m " and "female" match; any other text, including
            // "", stays UNKNOWN.
            String value = gender.trim().toUpperCase();
            if (value.equals("MALE") || value.equals("M")) {
                membershipGender = MembershipGender.MALE;
            } else if (value.equals("FEMALE") || value.equals("F") || value.equals("V")) {
                membershipGender = MembershipGender.FEMALE;
            }
        }
        return getGender(context, membershipGender);
    }

    public static boolean isMembershipVisible(AppendedMembership membership) {
        // A null appended membership counts as hidden.
        return membership != null && membership.isVisible;
    }

    /**
     * Whether the membership's profile is visible to others: by its privacy settings, or else by its appended
     * membership.
     */
    public static boolean isMembershipVisible(Membership membership) {
        if (membership == null) {
            return false;
        }
        // An explicit visibility level decides on its own: every level other than HIDDEN counts as
        // visible. Only when the privacy or its level is missing does the appended membership
        // decide, and a null one gives false.
        if (membership.getPrivacy() != null && membership.getPrivacy().visibilityLevel != null) {
            return membership.getPrivacy().visibilityLevel != MembershipPrivacyVisibilityLevel.HIDDEN;
        }
        return isMembershipVisible(membership.appendedMembership);
    }

    /**
     * Whether the current user may edit the membership of a family member: when it is one of the user's family
     * memberships and the members module lets superiors edit memberships.
     */
    public static boolean canEditMembership(String membershipId) {
        // A null id returns false before DataController is consulted.
        if (membershipId == null) {
            return false;
        }

        Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");
        // The module check comes first: without a members module, without preferences or with
        // superior editing off, the answer is false whatever the family memberships are.
        if (membersModule == null || membersModule.getPreferences() == null || !membersModule.getPreferences().isMembershipEditableBySuperior()) {
            return false;
        }

        List<AppendedMembership> familyMemberships = DataController.getInstance().getMeFamilyMemberships();
        if (familyMemberships != null) {
            for (AppendedMembership familyMembership : familyMemberships) {
                // Ids are compared ignoring case, and null entries in the list are skipped.
                if (familyMembership != null && membershipId.equalsIgnoreCase(familyMembership._id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first member whose _id matches ignoring case, so later duplicates are ignored; a
     * null list, a null id or no match gives null.
     */
    public static MembersResponse filterFirstMember(List<MembersResponse> members, String membershipId) {
        if (members == null || membershipId == null) {
            return null;
        }

        for (MembersResponse member : members) {
            if (member != null && membershipId.equalsIgnoreCase(member._id)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Opens the profile of the membership, in the current navigation or else in a full screen activity.
     */
    public static void openMembership(Context context, AppendedMembership membership) {
        // Both routes below pass the id as "membership_id", so nothing opens without it.
        if (context == null || membership == null || membership._id == null) {
            return;
        }

        // When NavigationHelper finds a controller for the context, the profile is pushed onto it
        // with the animation options; otherwise a new full screen activity shows it.
        NavController navController = NavigationHelper.getNavController(context);
        if (navController != null) {
            Bundle bundle = new Bundle();
            bundle.putString("membership_id", membership._id);
            navController.navigate(R.id.membership_fragment, bundle, NavigationHelper.getAnimationNavOptions());
        } else {
            Intent intent = new Intent(context, FullScreenFragmentActivity.class);
            // "start_destination" names the screen for the activity to open, and the id travels
            // under the same "membership_id" key as in the bundle above.
            intent.putExtra("start_destination", R.id.membership_fragment);
            intent.putExtra("membership_id", membership._id);
            context.startActivity(intent);
        }
    }
}
