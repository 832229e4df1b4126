/*
 * One time slot on a court: Joda begin and end times, type and status strings, an owner, a player
 * list and a list of slot keys.
 */
package nl.alvinor.socie.model.tennis;

import java.util.List;

import nl.alvinor.socie.model.AppendedMembership;

import org.joda.time.DateTime;

public class TennisCourtSlot {
    public DateTime beginDate;
    public DateTime endDate;
    public String description;
    public String type;
    public String typeCode;
    public String ownerExternalReference;
    public String status;
    public String color;
    public String reservationId;
    public AppendedMembership ownerAppendedMembership;
    public List<AllUnitedTennisCourtsReservationPlayer> players;
    /**
     * Each key repeats the court and time details and carries its own md5slotkey string.
     */
    public List<TennisCourtSlotKey> slotKeys;
}
