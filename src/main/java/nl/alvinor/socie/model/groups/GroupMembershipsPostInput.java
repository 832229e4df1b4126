/*
 * Wraps a single membership id string in one public field.
 */
package nl.alvinor.socie.model.groups;

public class GroupMembershipsPostInput {
	public String membership_id;
}
