/*
 * Declares the two states used by GroupNonMembersResponse, INVITED and REQUESTED_ACCESS.
 */
package nl.alvinor.socie.model.groups;

public enum GroupNonMembersStatus {
	INVITED,
	REQUESTED_ACCESS;
}
