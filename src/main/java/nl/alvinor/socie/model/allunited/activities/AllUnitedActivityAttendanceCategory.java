/*
 * Three attendance answers, used for both attendant and trainer categories.
 */
package nl.alvinor.socie.model.allunited.activities;

public enum AllUnitedActivityAttendanceCategory {
    PRESENT,
    ABSENT,
    MAYBE
}
