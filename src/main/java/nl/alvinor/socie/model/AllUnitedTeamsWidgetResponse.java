/*
 * Overview widget response that adds an array of teams.
 */
package nl.alvinor.socie.model;

public class AllUnitedTeamsWidgetResponse extends OverviewWidgetResponse {
    public AllUnitedTeam[] teams;
}
