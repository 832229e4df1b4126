/*
 * Shows one member's attendance row: avatar, full name, a conflict icon and a line describing the
 * reply. setAttendance stores the attendance and refreshes the three parts in turn. The avatar and
 * name both come from the attendance's appended membership through MembershipHelper, and the
 * category text compares the trainer's record with the member's reply.
 */
package nl.alvinor.socie.module.allunited.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.widget.WidgetAvatar;

public class AttendanceHeaderView extends FrameLayout {

    private AllUnitedActivityAttendance attendance;

    public AttendanceHeaderView(Context context) {
        this(context, null);
    }

    public AttendanceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.attendance_header_view, this);
    }

    public void setAttendance(AllUnitedActivityAttendance attendance)
    {
        this.attendance = attendance;

        updateView();
    }

    private void updateView()
    {
        updateAvatar();
        updateName();
        updateCategory();
    }

    private void updateAvatar()
    {
        // The image URL and placeholder letters come from the same membership, so both describe
        // the same member.
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), attendance.appendedMembership);
        String letters = MembershipHelper.getAvatarLetters(attendance.appendedMembership);

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        // The rounded border and placeholder letters are set on the avatar before its image URI.
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(letters);
        avatarView.setImageURI(avatarUrl);
    }

    private void updateName()
    {
        String name = MembershipHelper.getFullName(getContext(), attendance.appendedMembership);

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(name);
    }

    private void updateCategory()
    {
        // Views are looked up on each refresh rather than kept in fields.
        View conflictIcon = findViewById(R.id.conflict_icon_view);

        // A conflict means the trainer's record contradicts the member's reply, present against
        // absent in either direction; a trainer category that is null or anything else never
        // counts.
        boolean showConflictIcon =
                (
                        attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT &&
                                attendance.category == AllUnitedActivityAttendanceCategory.ABSENT
                ) || (
                        attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT &&
                                attendance.category == AllUnitedActivityAttendanceCategory.PRESENT
                );

        conflictIcon.setVisibility(showConflictIcon ? VISIBLE : GONE);

        int stringRes;

        // The first two branches repeat the conflict test to pick a text saying the member had
        // unregistered or registered; otherwise the text follows the member's category alone. For
        // example, trainer ABSENT with category PRESENT gives allunited_activities_had_registered.
        if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT && attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
            stringRes = R.string.allunited_activities_had_unregistered;
        } else if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT && attendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
            stringRes = R.string.allunited_activities_had_registered;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
            stringRes = R.string.allunited_activities_registered;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
            stringRes = R.string.allunited_activities_unregistered;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.MAYBE) {
            stringRes = R.string.event_maybe;
        } else {
            // A null category, or any value not matched above, reports that the member did not
            // reply.
            stringRes = R.string.allunited_activities_did_not_reply;
        }

        TextView categoryTextView = findViewById(R.id.category_text_view);
        categoryTextView.setText(stringRes);
    }

}
