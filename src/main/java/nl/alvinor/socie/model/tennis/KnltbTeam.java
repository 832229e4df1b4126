/*
 * Holds a team's id, name, competition, league, department id and number, an int team position and
 * a club number, plus a public appendedGroup that is read directly.
 */
package nl.alvinor.socie.model.tennis;

import nl.alvinor.socie.model.AppendedGroup;

public class KnltbTeam {

    private String id;

    private String teamName;

    private String competitionName;

    private String leagueName;

    private String departmentId;

    private String departmentNumber;

    /**
     * Defaults to 0 when not set.
     */
    private int teamPosition;

    private String clubNumber;

    /**
     * Public field with no accessors; it stays null unless assigned.
     */
    public AppendedGroup appendedGroup;

    public String getId() {
        return id;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public int getTeamPosition() {
        return teamPosition;
    }

    public String getClubNumber() {
        return clubNumber;
    }
}
