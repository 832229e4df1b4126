/*
 * Widget payload listing groups as appended group entries.
 */
package nl.alvinor.socie.model;

public class GroupsWidgetResponse extends OverviewWidgetResponse {
    public AppendedGroup[] groups;
}
