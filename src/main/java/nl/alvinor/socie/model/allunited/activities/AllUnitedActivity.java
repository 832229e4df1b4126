/*
 * Serializable activity record carrying schedule text, type, registration flags and attendance
 * lists. Its two Date fields are private, have no setter here, and are read only through getters
 * that return Joda DateTime values.
 */
package nl.alvinor.socie.model.allunited.activities;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;

public class AllUnitedActivity implements Serializable {
    public String id;
    public String name;
    private Date beginDate;
    private Date endDate;
    public String timeText;
    public String location;
    public String description;
    public AllUnitedActivityType type;
    public String typeText;
    public String typeColor;
    public boolean isAttendantRegistrationOpen;
    public boolean isTrainerRegistrationOpen;
    public AllUnitedActivityAttendance currentMembershipAttendance;
    public AllUnitedActivityAttendance[] trainers;
    public boolean isCurrentMembershipTrainer;
    /**
     * attendants starts as an empty array while trainers starts null, so only trainers needs a
     * null check before a loop, unless attendants is reassigned.
     */
    public AllUnitedActivityAttendance[] attendants = new AllUnitedActivityAttendance[0];

    // **************************************************************************
    // * Begin calculated fields
    // **************************************************************************
    public DateTime getBeginDate() {
        // Joda treats a null instant as the current time, so this check keeps an unset beginDate
        // as null; each call wraps it in a new DateTime in the default zone.
        if (beginDate != null) {
            return new DateTime(beginDate);
        } else {
            return null;
        }
    }
    public DateTime getEndDate() {
        if (endDate != null) {
            return new DateTime(endDate);
        } else {
            return null;
        }
    }
    // **************************************************************************
    // * End calculated fields
    // **************************************************************************

}
