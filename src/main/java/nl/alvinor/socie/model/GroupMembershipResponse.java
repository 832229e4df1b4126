/*
 * Serializable membership row of a group: ids, title, role, attendance category, community and the
 * appended membership.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class GroupMembershipResponse implements Serializable {
    public String _id;
    public String group_id;
    public String membership_id;

    public String title;

    public String role;

    public EventGroupMembershipCategory category;

    public String community_id;

    public AppendedMembership appendedMembership;
}
