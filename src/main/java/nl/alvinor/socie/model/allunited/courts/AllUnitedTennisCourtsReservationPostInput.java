/*
 * Combines a date string, a slot key string and the registered players into one mutable object
 * that the constructor fills.
 */
package nl.alvinor.socie.model.allunited.courts;

public class AllUnitedTennisCourtsReservationPostInput {
	public String date;
	public String md5slotkey;
	public AllUnitedTennisCourtsReservationPlayerInput[] registeredPlayers;

	public AllUnitedTennisCourtsReservationPostInput(String date, String md5slotkey, AllUnitedTennisCourtsReservationPlayerInput... registeredPlayers) {
		this.date = date;
		this.md5slotkey = md5slotkey;
		// The array is cloned, so the caller can reuse its own array afterwards; for example,
		// passing two players and then overwriting the caller's array still leaves two entries
		// here.
		this.registeredPlayers = registeredPlayers.clone();
	}
}
