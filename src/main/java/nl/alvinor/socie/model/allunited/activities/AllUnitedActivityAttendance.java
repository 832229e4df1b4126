/*
 * One membership's attendance on an activity: its own category and comment, a separate trainer
 * category and comment, and an external reference.
 */
package nl.alvinor.socie.model.allunited.activities;

import java.io.Serializable;

import nl.alvinor.socie.model.AppendedMembership;

public class AllUnitedActivityAttendance implements Serializable {
    public String attendanceId;
    public AppendedMembership appendedMembership;
    public AllUnitedActivityAttendanceCategory category;
    public String comment;
    public String externalReference;
    public AllUnitedActivityAttendanceCategory trainerCategory;
    public String trainerComment;
}
