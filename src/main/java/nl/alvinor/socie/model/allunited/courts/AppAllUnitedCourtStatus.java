/*
 * Holds court status data: a stored status with its last change time, a currently visible status
 * with its text, a separate text per status value, and flags for editing and manual opening.
 */
package nl.alvinor.socie.model.allunited.courts;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AppAllUnitedCourtStatus implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 6849285167761259225L;
	public boolean canEdit;
	/**
	 * Kept separate from status, so the two fields can hold different values.
	 */
	public AllUnitedCourtStatus currentVisibleStatus;
	public String currentVisibleText;
	public boolean isOpenedManually;
	public DateTime lastChange;
	public AllUnitedCourtStatus status;
	public String textClosed;
	public String textOpen;
	public String textOther;
}
