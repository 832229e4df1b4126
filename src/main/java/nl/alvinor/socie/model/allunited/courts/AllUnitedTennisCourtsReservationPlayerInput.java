/*
 * Holds one player entry for a court reservation: an external reference string and a guest count.
 */
package nl.alvinor.socie.model.allunited.courts;

public class AllUnitedTennisCourtsReservationPlayerInput {
	public String externalReference;
	/**
	 * The constructor never sets this, so it stays 0 until assigned directly.
	 */
	public int guests;

	public AllUnitedTennisCourtsReservationPlayerInput(String externalReference) {
		this.externalReference = externalReference;
	}
}
