/*
 * Holds a match's id, date, home and away team ids and names, and court type; KnltbTeamMatch
 * extends it with points.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;

public class KnltbMatch {

    private String id;

    private Date matchDate;

    private String homeTeamId;

    private String homeTeamName;

    private String awayTeamId;

    private String awayTeamName;

    private String courtType;

    public String getId() {
        return id;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getCourtType() {
        return courtType;
    }
}
