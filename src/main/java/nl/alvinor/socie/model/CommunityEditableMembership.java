/*
 * Editable view of a membership: person, address, extra fields, id and whether the membership may
 * be edited.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.Address;

public class CommunityEditableMembership {
    @SuppressWarnings("CanBeFinal")
    public Person person;
    public Address address;
    public MembershipExtraField[] extraFields;
    public String _id;
    public boolean isMembershipEditable;
}
