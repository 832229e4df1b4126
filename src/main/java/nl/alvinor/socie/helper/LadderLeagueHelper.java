package nl.alvinor.socie.helper;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.LadderLeagueStanding;

public class LadderLeagueHelper {

    public static boolean isChallenged(String competitionId, String membershipId) {
        if (DataController.getInstance().getLadderLeagueStanding(competitionId) != null && DataController.getInstance().getLadderLeagueStanding(competitionId).matchesUpcoming != null) {
            for (LadderLeagueStanding.LadderLeagueMatch item : DataController.getInstance().getLadderLeagueStanding(competitionId).matchesUpcoming) {
                String myMembershipId = DataController.getInstance().getUserMembershipExternalReference();
                if (item.challengerAppendedMembership != null && item.challengerAppendedMembership.externalReference.equalsIgnoreCase(myMembershipId) &&
                        item.challengedAppendedMembership != null && item.challengedAppendedMembership.externalReference.equalsIgnoreCase(membershipId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isChallenger(String competitionId, String membershipId) {
        if (DataController.getInstance().getLadderLeagueStanding(competitionId) != null && DataController.getInstance().getLadderLeagueStanding(competitionId).matchesUpcoming != null) {
            for (LadderLeagueStanding.LadderLeagueMatch item : DataController.getInstance().getLadderLeagueStanding(competitionId).matchesUpcoming) {
                String myMembershipId = DataController.getInstance().getUserMembershipExternalReference();
                if (item.challengerAppendedMembership != null && item.challengerAppendedMembership.externalReference.equalsIgnoreCase(membershipId) &&
                        item.challengedAppendedMembership != null && item.challengedAppendedMembership.externalReference.equalsIgnoreCase(myMembershipId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static LadderLeagueStanding.LadderLeagueMatch getMatch(String competitionId, String otherMembershipId) {
        LadderLeagueStanding standing = DataController.getInstance().getLadderLeagueStanding(competitionId);
        if (standing != null && standing.matchesUpcoming != null) {
            for (LadderLeagueStanding.LadderLeagueMatch item : standing.matchesUpcoming) {
                if ((item.challengerAppendedMembership != null &&
                        item.challengerAppendedMembership.externalReference.equalsIgnoreCase(otherMembershipId)) ||
                        (item.challengedAppendedMembership != null &&
                                item.challengedAppendedMembership.externalReference.equalsIgnoreCase(otherMembershipId))) {
                    return item;
                }
            }
        }
        return null;
    }
}
