/*
 * Overview widget chosen for type PRIMARY_GROUPS, carrying an array of groups.
 */
package nl.alvinor.socie.model;

public class PrimaryGroupsWidgetResponse extends OverviewWidgetResponse {

  public AppendedGroup[] groups;

}
