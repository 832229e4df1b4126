/*
 * Wraps an array of membership ids; the field is null until the caller assigns it.
 */
package nl.alvinor.socie.model.groups;

public class GroupInvitePostInput {
	public String[] membershipIds;
}
