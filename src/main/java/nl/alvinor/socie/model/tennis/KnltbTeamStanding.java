/*
 * Holds one row of a standings table: id, position, team name, matches played and won, and points
 * won. Matches played and won are strings while points is an int, so they need parsing before any
 * arithmetic with it.
 */
package nl.alvinor.socie.model.tennis;

public class KnltbTeamStanding {

    private String id;

    private int teamPosition;

    private String teamName;

    private String matchesPlayed;

    private String matchesWon;

    private int pointsWon;

    public String getId() {
        return id;
    }

    public int getTeamPosition() {
        return teamPosition;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getMatchesPlayed() {
        return matchesPlayed;
    }

    public String getMatchesWon() {
        return matchesWon;
    }

    public int getPointsWon() {
        return pointsWon;
    }
}
