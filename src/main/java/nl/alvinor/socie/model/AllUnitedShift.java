/*
 * Read-only record of a volunteer shift: its id, begin and end dates, display texts, code, name,
 * required and open counts, and its volunteers. The private fields have only getters, while
 * isRegistrationOpen is a public field.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class AllUnitedShift {
    private String id;
    private Date beginDate;
    private Date endDate;
    private String beginEndText;
    /**
     * A plain string, unlike beginDate and endDate, which the getters turn into Joda values.
     */
    private String date;
    private String code;
    private String name;
    private String description;
    private int countRequired;
    private int countOpen;
    private List<AllUnitedShiftVolunteer> volunteers;
    public boolean isRegistrationOpen;

    public String getId() {
        return id;
    }

    /**
     * Wraps beginDate in a new Joda DateTime on each call; returns null when no begin date is set.
     */
    public DateTime getBeginDateTime() {
        if (beginDate != null) {
            return new DateTime(beginDate);
        } else {
            return null;
        }
    }

    /**
     * Does the same conversion for endDate and also returns null when it is unset.
     */
    public DateTime getEndDateTime() {
        if (endDate != null) {
            return new DateTime(endDate);
        } else {
            return null;
        }
    }

    public String getBeginEndText() {
        return beginEndText;
    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getCountRequired() {
        return countRequired;
    }

    public int getCountOpen() {
        return countOpen;
    }

    public List<AllUnitedShiftVolunteer> getVolunteers() {
        return volunteers;
    }
}
