/*
 * Serializable snapshot of a team: codes, name, photo and training text, plus nested lists of
 * league pools, upcoming matches, staff and players. Each pool holds its standing table and its
 * played matches, so one match type serves both upcoming and played games. Every nested type here
 * also implements Serializable, because Java serialization of the team fails on any field value
 * that does not.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AllUnitedTeam implements Serializable {
    public String teamCode;
    public String name;
    public String activity;
    public String activityCode;
    public String activityCatCode;
    public String photo;
    public String training;
    public String techTeamId;
    public List<AllUnitedTeamPool> pools;
    public List<AllUnitedTeamMatch> matchesUpcoming;
    public List<AllUnitedTeamMember> staffMembers;
    public List<AllUnitedTeamMember> players;
    public AppendedGroup appendedGroup;

    /**
     * One team member; staffMembers and players both use this type and differ only in which list
     * holds them.
     */
    public static class AllUnitedTeamMember implements Serializable {
        public String externalReference;
        public String function;
        public AppendedMembership appendedMembership;
    }

    /**
     * One match, used both for upcoming matches and for a pool's played matches; scores are kept
     * as strings, not numbers.
     */
    public static class AllUnitedTeamMatch implements Serializable {
        public String teamCode;
        public Date beginDate;
        public String eventCode;
        public String activityCode;
        public String activityCatCode;
        public String homeTeam;
        public String awayTeam;
        public boolean isCanceled;
        public boolean isTimeAnnounced;
        public String infoText1;
        public String infoText2;
        public String infoText3;
        public String location;
        public boolean isHomeTeam;
        public boolean isAwayTeam;
        public String homeScore;
        public String awayScore;
        public AppendedGroup appendedGroup;
        public String lockerRoomHome;
        public String lockerRoomAway;
    }

    /**
     * One league pool the team plays in, with its standing table and the matches already played.
     */
    public static class AllUnitedTeamPool implements Serializable {
        public String techLeagueId;
        public String league;
        public AllUnitedTeamPoolStanding standing;
        public List<AllUnitedTeamMatch> matchesPlayed;
    }

    /**
     * Standing table made of one header plus one line per team.
     */
    public static class AllUnitedTeamPoolStanding implements Serializable {
        public AllUnitedTeamPoolStandingHeader header;
        public List<AllUnitedTeamPoolStandingLine> lines;

        /**
         * One team's row; every column is a string, and isHomeTeam is the only field that is not.
         */
        public static class AllUnitedTeamPoolStandingLine implements Serializable {
            public boolean isHomeTeam;
            public String position;
            public String teamName;
            public String points;
            public String totalPoints;
            public String matches;
            public String totalMatches;
            public String won;
            public String draw;
            public String lost;
            public String goalsFor;
            public String goalsAgainst;
            public String average;
            public String penaltyPoints;
        }

        /**
         * Holds the same string columns as a line, except isHomeTeam.
         */
        public static class AllUnitedTeamPoolStandingHeader implements Serializable {
            public String position;
            public String teamName;
            public String points;
            public String totalPoints;
            public String matches;
            public String totalMatches;
            public String won;
            public String draw;
            public String lost;
            public String goalsFor;
            public String goalsAgainst;
            public String average;
            public String penaltyPoints;
        }
    }
}
