/*
 * Declares the three request states REQUESTED_ACCESS, REJECTED and ACCEPTED used by
 * InviteRequestResponse.
 */
package nl.alvinor.socie.model.invites;

public enum CommunityInviteRequestState {
	REQUESTED_ACCESS,
	REJECTED,
	ACCEPTED,
}
