/*
 * Membership as returned for a community: person, address, user id, groups, family members,
 * leagues, and extra fields in an untyped map.
 */
package nl.alvinor.socie.model;

import java.util.Map;

import nl.alvinor.socie.model.nested.Address;

public class CommunityMembershipResponse {
    public String _id;
    public String subtitle;
    public String community_id;
    public Person person;
    public Address address;
    public String user_id;
    public AppendedGroup[] appendedGroups;
    public AppendedMembership appendedMembership;
    public AppendedMembership[] appendedFamilyMembers;
    public AllUnitedLeague[] allUnitedLeagues;
    /**
     * Values are typed as Object, so callers must check each type before use.
     */
    public Map<String, Object> extraFields;
}
