/*
 * Member list entry with section, subtitle, appended membership and two scipio fields.
 */
package nl.alvinor.socie.model;

public class MembersResponse {
    public String _id;
    public String section;
    public String subtitle;
    public AppendedMembership appendedMembership;

    public String scipioFamilyName;
    public String scipioPeCode;
}
