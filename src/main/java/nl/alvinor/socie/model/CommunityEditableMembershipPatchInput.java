/*
 * Patch body whose person and address objects are created up front and final; extraFields starts
 * as an empty array.
 */
package nl.alvinor.socie.model;

public class CommunityEditableMembershipPatchInput {
    public final MembershipPersonInput person = new MembershipPersonInput();
    public final MembershipAddressInput address = new MembershipAddressInput();
    public MembershipExtraFieldInput[] extraFields = new MembershipExtraFieldInput[0];
}
