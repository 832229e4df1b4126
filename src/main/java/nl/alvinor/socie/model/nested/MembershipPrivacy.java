/*
 * Public-field record of a membership's privacy settings: an overall visibility level with its
 * KeyId groups, one MembershipPrivacyValue per profile attribute, values for extra fields keyed by
 * name, and a Joda-Time modification stamp.
 */
package nl.alvinor.socie.model.nested;

import java.util.Map;

import nl.alvinor.socie.model.MembershipPrivacyValue;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;

import org.joda.time.DateTime;

public class MembershipPrivacy {

	public MembershipPrivacyVisibilityLevel visibilityLevel;

	public KeyId[] visibilityGroups;

	public MembershipPrivacyValue birthDate;

	public MembershipPrivacyValue gender;

	public MembershipPrivacyValue emailAddress;

	public MembershipPrivacyValue phoneNumber;

	public MembershipPrivacyValue mobileNumber;

	public MembershipPrivacyValue country;

	public MembershipPrivacyValue city;

	public MembershipPrivacyValue streetName;

	public MembershipPrivacyValue postalCode;

	public MembershipPrivacyValue houseNumber;

	public MembershipPrivacyValue addition;

	public MembershipPrivacyValue about;

	public MembershipPrivacyValue photo;

	/**
	 * Keyed by extra field name; stays null until something assigns it.
	 */
	public Map<String, MembershipPrivacyValue> extraFields;

	public DateTime modified;
}
