/*
 * Holds one result within a team match: match type, result text, begin date, the players and the
 * list of sets, each set with home and away scores.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KnltbSet;

public class KnltbTeamMatchResult {

    private String matchType;

    private String matchResult;

    private Date beginDate;

    private List<KnltbPlayer> players;

    private List<KnltbSet> sets;

    public String getMatchType() {
        return matchType;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public List<KnltbPlayer> getPlayers() {
        return players;
    }

    public List<KnltbSet> getSets() {
        return sets;
    }
}
