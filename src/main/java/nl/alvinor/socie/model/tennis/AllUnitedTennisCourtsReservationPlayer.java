/*
 * Serializable reservation player: name parts, a status text, a linked membership and an int guest
 * count that defaults to zero.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

import nl.alvinor.socie.model.AppendedMembership;

public class AllUnitedTennisCourtsReservationPlayer implements Serializable {
    /**
     * A fixed id keeps earlier serialized players readable after compatible field changes;
     * changing it makes those stored forms unreadable.
     */
    private static final long serialVersionUID = -838607500156741983L;

    public String externalReference;
    public String firstName;
    public String middleName;
    public String lastName;
    public String statusText;
    public AppendedMembership appendedMembership;
    public int guestAmount;
}
