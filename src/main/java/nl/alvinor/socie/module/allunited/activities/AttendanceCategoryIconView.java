/*
 * Draws one icon for an attendance: a check, cross or question mark on a green, red, yellow or
 * gray background. The trainer's category is checked first and overrides the member's own reply. A
 * flag can hide the member's reply so only the trainer's verdict shows. Either setAttendance
 * redraws at once.
 */
package nl.alvinor.socie.module.allunited.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;

public class AttendanceCategoryIconView extends FrameLayout {

    private AllUnitedActivityAttendance attendance;
    /**
     * When true, the member's category is ignored and any attendance without a trainer PRESENT or
     * ABSENT ends in the gray question mark.
     */
    private boolean onlyShowTrainerCategory;

    public AttendanceCategoryIconView(Context context) {
        this(context, null);
    }

    public AttendanceCategoryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.attendance_category_icon_view, this);
    }

    public void setAttendance(AllUnitedActivityAttendance attendance)
    {
        this.attendance = attendance;

        updateView();
    }

    /**
     * The flag is stored before delegating so the redraw sees it; the one-argument setAttendance
     * keeps whatever flag was set earlier.
     */
    public void setAttendance(AllUnitedActivityAttendance attendance, boolean onlyShowTrainerCategory)
    {
        this.onlyShowTrainerCategory = onlyShowTrainerCategory;

        setAttendance(attendance);
    }

    private void updateView()
    {
        int iconTextRes;
        int backgroundRes;
        int colorRes;

        // The branches run in order, so a trainer's PRESENT shows a green check even when the
        // member answered ABSENT.
        if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
            iconTextRes = R.string.fa_check;
            backgroundRes = R.drawable.btn_primary_green;
            colorRes = R.color.white;
        } else if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
            iconTextRes = R.string.fa_times;
            backgroundRes = R.drawable.btn_primary_red;
            colorRes = R.color.white;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.PRESENT && !onlyShowTrainerCategory) {
            iconTextRes = R.string.fa_check;
            backgroundRes = R.drawable.btn_primary_green;
            colorRes = R.color.white;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.ABSENT && !onlyShowTrainerCategory) {
            iconTextRes = R.string.fa_times;
            backgroundRes = R.drawable.btn_primary_red;
            colorRes = R.color.white;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.MAYBE && !onlyShowTrainerCategory) {
            iconTextRes = R.string.fa_question;
            backgroundRes = R.drawable.btn_primary_yellow;
            colorRes = R.color.white;
        } else {
            // Reached when no rule above applies, such as a null category; the question mark is
            // drawn in a lighter secondary colour on gray.
            iconTextRes = R.string.fa_question;
            backgroundRes = R.drawable.btn_secondary_gray;
            colorRes = R.color.txtSecondaryLighter;
        }

        // The icon view is looked up on every redraw rather than kept in a field.
        TextView iconView = findViewById(R.id.icon_view);
        iconView.setBackground(ContextCompat.getDrawable(getContext(), backgroundRes));
        iconView.setText(iconTextRes);
        iconView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

}
