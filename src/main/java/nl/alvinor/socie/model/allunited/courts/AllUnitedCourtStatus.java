/*
 * Declares the three constants OPEN, CLOSED and OTHER, which the court status classes in this
 * package use as their status type.
 */
package nl.alvinor.socie.model.allunited.courts;

public enum AllUnitedCourtStatus {
	OPEN,
	CLOSED,
	OTHER,
}
