/*
 * Holds the registered players as a single array field that is filled by the constructor.
 */
package nl.alvinor.socie.model.allunited.courts;

public class AllUnitedTennisCourtsReservationPatchInput {
	public AllUnitedTennisCourtsReservationPlayerInput[] registeredPlayers;

	public AllUnitedTennisCourtsReservationPatchInput(AllUnitedTennisCourtsReservationPlayerInput... registeredPlayers) {
		// Clones the varargs array so that later changes to the caller's array do not reach this
		// object; calling with no players gives an empty array, and passing an explicit null array
		// throws NullPointerException.
		this.registeredPlayers = registeredPlayers.clone();
	}
}
