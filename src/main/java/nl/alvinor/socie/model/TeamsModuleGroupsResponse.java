/*
 * Serializable group entry with display name and order values; the Integer order fields may be
 * null, unlike int.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class TeamsModuleGroupsResponse implements Serializable {
    public String _id;
    public String activity;
    public String displayGroupName;
    public Integer displayGroupOrder;
    public Integer displayTeamOrder;
    public AppendedGroup appendedGroup;
}
