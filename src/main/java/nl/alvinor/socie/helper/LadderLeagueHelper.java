/*
 * Answers questions about the user's upcoming ladder league matches for a course, using the
 * standing cached in DataController; each method scans the upcoming matches in order and compares
 * membership external references ignoring case.
 */
package nl.alvinor.socie.helper;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.LadderLeagueStanding;

public class LadderLeagueHelper {

    /**
     * True when an upcoming match has the current user as challenger and the given member as
     * challenged. No cached standing or no upcoming list gives false.
     */
    public static boolean isChallenged(String courseCode, String externalReference) {
        LadderLeagueStanding standing = DataController.getInstance().getLadderLeagueStanding(courseCode);
        if (standing != null && standing.matchesUpcoming != null) {
            for (LadderLeagueStanding.LadderLeagueMatch item : standing.matchesUpcoming) {
                String myExternalReference = DataController.getInstance().getUserMembershipExternalReference();
                if (item.challengerAppendedMembership != null && item.challengerAppendedMembership.externalReference.equalsIgnoreCase(myExternalReference) &&
                        item.challengedAppendedMembership != null && item.challengedAppendedMembership.externalReference.equalsIgnoreCase(externalReference)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of isChallenged: true when the given member is the challenger and the current user is
     * challenged.
     */
    public static boolean isChallenger(String courseCode, String externalReference) {
        LadderLeagueStanding standing = DataController.getInstance().getLadderLeagueStanding(courseCode);
        if (standing != null && standing.matchesUpcoming != null) {
            for (LadderLeagueStanding.LadderLeagueMatch item : standing.matchesUpcoming) {
                String myExternalReference = DataController.getInstance().getUserMembershipExternalReference();
                if (item.challengerAppendedMembership != null && item.challengerAppendedMembership.externalReference.equalsIgnoreCase(externalReference) &&
                        item.challengedAppendedMembership != null && item.challengedAppendedMembership.externalReference.equalsIgnoreCase(myExternalReference)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first upcoming match in which the given member appears on either side, without
     * checking that the current user takes part; null when there is none or no standing is cached.
     */
    public static LadderLeagueStanding.LadderLeagueMatch getMatch(String courseCode, String otherExternalReference) {
        LadderLeagueStanding standing = DataController.getInstance().getLadderLeagueStanding(courseCode);
        if (standing != null && standing.matchesUpcoming != null) {
            for (LadderLeagueStanding.LadderLeagueMatch item : standing.matchesUpcoming) {
                if ((item.challengerAppendedMembership != null &&
                        item.challengerAppendedMembership.externalReference.equalsIgnoreCase(otherExternalReference)) ||
                        (item.challengedAppendedMembership != null &&
                                item.challengedAppendedMembership.externalReference.equalsIgnoreCase(otherExternalReference))) {
                    return item;
                }
            }
        }
        return null;
    }
}
