/*
 * Declares the two access levels, PUBLIC and PRIVATE; GroupPostInput uses PUBLIC as its default.
 */
package nl.alvinor.socie.model.groups;

public enum GroupAccess {
	PUBLIC,
	PRIVATE,
}
