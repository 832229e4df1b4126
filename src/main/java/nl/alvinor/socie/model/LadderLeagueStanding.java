/*
 * Ladder league standing payload: preferences, participants with levels, and matches split into
 * played and upcoming lists. Each nested type is a static holder of public fields.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

public class LadderLeagueStanding {

    public LadderLeaguePreferences preferences;
    public List<LadderLeagueMembership> participants;

    public List<LadderLeagueMatch> matchesPlayed;
    public List<LadderLeagueMatch> matchesUpcoming;


    public static class LadderLeaguePreferences {
        public String type;
        public String courseCode;
        public boolean canRegister;
    }

    public static class LadderLeagueMembership {
        public AppendedMembership appendedMembership;
        public int level;
        public String externalReference;
        public boolean challengeable;
    }

    /**
     * One challenge between two members. Each side is identified by both an appended membership
     * and an external reference, and has its own submitted flag and result string.
     */
    public static class LadderLeagueMatch {
        public String matchId;
        public Date beginDate;
        public AppendedMembership challengerAppendedMembership;
        public AppendedMembership challengedAppendedMembership;
        public String challengerExternalReference;
        public String challengedExternalReference;
        public String challengeStatus;
        public boolean challengerSubmitted;
        public boolean challengedSubmitted;
        public String challengerResult;
        public String challengedResult;
    }

}
