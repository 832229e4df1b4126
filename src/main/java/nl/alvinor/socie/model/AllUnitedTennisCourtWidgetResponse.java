/*
 * Overview widget for court status: edit permission, status, open flags, text and the time of the
 * last change.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;

import nl.alvinor.socie.model.allunited.courts.AllUnitedCourtStatus;

import org.joda.time.DateTime;

public class AllUnitedTennisCourtWidgetResponse extends OverviewWidgetResponse implements Serializable {
    public boolean canEdit;
    public AllUnitedCourtStatus status;
    public boolean isOpened;
    public String text;
    private Date lastChange;
    public boolean isOpenedManually;

    /**
     * Wraps lastChange in a Joda DateTime on each call, or returns null when it is unset.
     */
    public DateTime getLastChange() {
        if (lastChange != null) {
            return new DateTime(lastChange);
        } else {
            return null;
        }
    }
}
