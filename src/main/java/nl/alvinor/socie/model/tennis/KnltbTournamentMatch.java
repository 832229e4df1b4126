/*
 * Holds one tournament match: category name, result text, players and sets, each set with home and
 * away scores. Unlike KnltbTeamMatchResult, it has no match type or begin date.
 */
package nl.alvinor.socie.model.tennis;

import java.util.List;

import nl.alvinor.socie.model.nested.KnltbSet;

public class KnltbTournamentMatch {

    private String categoryName;

    private String matchResult;

    private List<KnltbPlayer> players;

    private List<KnltbSet> sets;

    public String getCategoryName() {
        return categoryName;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public List<KnltbPlayer> getPlayers() {
        return players;
    }

    public List<KnltbSet> getSets() {
        return sets;
    }
}
