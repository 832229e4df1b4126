/*
 * Holds a community's id, name and guest-allowed flag.
 */
package nl.alvinor.socie.model.invites;

public class InviteCommunity {
	public String _id;
	public boolean isGuestAllowed;
	public String name;
}
