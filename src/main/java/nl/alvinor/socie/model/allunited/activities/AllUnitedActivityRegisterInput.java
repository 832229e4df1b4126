/*
 * One registration: activity and attendance ids with category, comment and external reference.
 */
package nl.alvinor.socie.model.allunited.activities;

public class AllUnitedActivityRegisterInput {
    public String activityId;
    public String attendanceId;
    public AllUnitedActivityAttendanceCategory category;
    public String comment;
    public String externalReference;
}
