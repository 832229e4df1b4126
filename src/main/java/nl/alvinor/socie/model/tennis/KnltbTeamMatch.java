/*
 * Adds home and away points to a match. They are Integer, so a missing score reads as null rather
 * than 0, and unboxing a null throws.
 */
package nl.alvinor.socie.model.tennis;

public class KnltbTeamMatch extends KnltbMatch {

    private Integer homeTeamPoints;

    private Integer awayTeamPoints;

    public Integer getHomeTeamPoints() {
        return homeTeamPoints;
    }

    public Integer getAwayTeamPoints() {
        return awayTeamPoints;
    }
}
