/*
 * Static checks over an activity's attendants list that look only at the trainer's category on
 * each attendance, not the member's own reply; both walk the same list without changing it.
 */
package nl.alvinor.socie.module.allunited.activities;

import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;

public final class ActivitiesHelper {

    private ActivitiesHelper()
    {
    }

    /**
     * Returns true as soon as one attendance has any non-null trainer category, whatever its
     * value; an empty attendants list gives false.
     */
    public static boolean hasTrainerFilledIn(AllUnitedActivity activity)
    {
        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            if (attendance.trainerCategory != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only trainer categories PRESENT and ABSENT are counted, so three attendants marked present,
     * absent and null give 2.
     */
    public static int getRegisteredByTrainerCount(AllUnitedActivity activity)
    {
        int count = 0;

        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT || attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
                ++count;
            }
        }

        return count;
    }
}
