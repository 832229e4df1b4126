/*
 * Membership entry for mention lists: id, title, role and appended membership.
 */
package nl.alvinor.socie.model;

public class MentionableMembershipResponse {
    public String _id;

    public String title;

    public String role;

    public AppendedMembership appendedMembership;
}
