/*
 * Links an available membership id and a join mode with community and customization types nested
 * in UserMemberships.
 */
package nl.alvinor.socie.model.login;

import java.io.Serializable;

import nl.alvinor.socie.model.nested.UserMemberships;

public class InviteResponse implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -8684692754732536733L;

	public String availableMembership_id;
	public CommunityInviteBecomeMember becomeMember;
	public UserMemberships.MembershipsAvailableCommunity community;
	public UserMemberships.MembershipsAvailableCustomization customization;
}
