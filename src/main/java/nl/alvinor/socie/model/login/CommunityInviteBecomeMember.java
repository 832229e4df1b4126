/*
 * Declares the two join modes, REQUEST and INSTANT, used by InviteResponse.
 */
package nl.alvinor.socie.model.login;

public enum CommunityInviteBecomeMember {
	REQUEST,
	INSTANT,
}
