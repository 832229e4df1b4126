/*
 * Carries a status value and a manual-opening flag, the same two kinds of value that
 * AppAllUnitedCourtStatus also holds.
 */
package nl.alvinor.socie.model.allunited.courts;

public class AppAllUnitedCourtStatusInput {
	public boolean isOpenedManually;
	public AllUnitedCourtStatus status;
}
