/*
 * Patch body with the same settings as CommunityEditableMembershipPrivacy but without the
 * membership and its id. Every field starts as null until it is set.
 */
package nl.alvinor.socie.model;

import java.util.List;
import java.util.Map;

public class CommunityEditableMembershipPrivacyPatchInput {
    public MembershipPrivacyVisibilityLevel visibilityLevel;
    public List<String> visibilityGroupIds;
    public ScipioFirstNameFormat scipioFirstNameFormat;
    public MembershipPrivacyValue photo;
    public MembershipPrivacyValue about;
    public MembershipPrivacyValue gender;
    public MembershipPrivacyValue birthDate;
    public MembershipPrivacyValue phoneNumber;
    public MembershipPrivacyValue mobileNumber;
    public MembershipPrivacyValue emailAddress;
    public MembershipPrivacyValue postalCode;
    public MembershipPrivacyValue streetName;
    public MembershipPrivacyValue houseNumber;
    public MembershipPrivacyValue addition;
    public MembershipPrivacyValue city;
    public MembershipPrivacyValue country;
    /**
     * This map is not created here, so it stays null unless it is assigned.
     */
    public Map<String, MembershipPrivacyValue> extraFields;
}
