/*
 * Serializable court reservation with Joda begin and end times, court display fields, an owner, a
 * player list and permission flags that default to false.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.AppendedMembership;

import org.joda.time.DateTime;

public class TennisCourtReservation implements Serializable {
    /**
     * A fixed id keeps previously serialized reservations readable after compatible field changes.
     */
    private static final long serialVersionUID = -7645960092056868163L;

    public String id;
    public DateTime beginDate;
    public DateTime endDate;
    public String courtName;
    public String courtImageUrl;
    public String courtColor;
    public String ownerExternalReference;
    public AppendedMembership ownerAppendedMembership;
    /**
     * The int duration is stored apart from the dates; nothing here derives one from the other.
     */
    public int duration;
    public List<AllUnitedTennisCourtsReservationPlayer> players;
    public boolean isConfirmed;
    public boolean canUpdate;
    public boolean canDelete;
    public String groupCode;
    public String groupName;
}
