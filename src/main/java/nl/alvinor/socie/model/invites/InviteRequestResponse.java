/*
 * Joins community data, customization and a request state into one object.
 */
package nl.alvinor.socie.model.invites;

public class InviteRequestResponse {
	public InviteCommunity community;
	public InviteCustomization customization;
	public CommunityInviteRequestState status;
}
