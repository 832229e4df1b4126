/*
 * Court overview for a java.util.Date range: a message, locations with their slots, and slot keys
 * listed separately as soonAvailableSlotKeys.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;
import java.util.List;

public class TennisCourts {
    public Date beginDate;
    public Date endDate;
    public String reservationMessage;
    public List<TennisCourtLocation> locations;
    public List<TennisCourtSlotKey> soonAvailableSlotKeys;
}
