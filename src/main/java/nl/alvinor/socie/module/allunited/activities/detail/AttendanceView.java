/*
 * Custom row that shows one member's attendance for an activity: a header, a category icon, and a
 * comment button that appears only when there is a member or trainer comment. Tapping the row
 * opens the member's profile when a linked membership exists, and otherwise shows an error toast.
 * Tapping the comment button opens AttendanceCommentBottomSheet with the same activity and
 * attendance. setActivityAttendance must run before any click, since both click paths read the
 * stored attendance.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.AttendanceCategoryIconView;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;

public class AttendanceView extends FrameLayout implements View.OnClickListener {

    private AllUnitedActivity activity;
    private AllUnitedActivityAttendance attendance;

    public AttendanceView(Context context) {
        this(context, null);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate attaches the layout's children directly to this FrameLayout, so the findViewById
        // calls below find them.
        inflate(context, R.layout.activity_attendance_view, this);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a linked membership there is no profile to open, so the user gets a toast
        // instead.
        if (this.attendance.appendedMembership != null) {
            MembershipHelper.openMembership(getContext(), this.attendance.appendedMembership);
        } else {
            ToastHelper.showSocieToast(getContext(), R.string.members_profile_error);
        }
    }

    /**
     * Binds both values and redraws. When a row is reused, each call overwrites all three
     * sections, including whether the comment button is shown.
     */
    public void setActivityAttendance(AllUnitedActivity activity, AllUnitedActivityAttendance attendance) {
        this.activity = activity;
        this.attendance = attendance;

        this.updateView();
    }

    private void updateView() {
        this.updateHeader();
        this.updateCategory();
        this.updateComment();
    }

    private void updateHeader() {
        AttendanceHeaderView headerView = this.findViewById(R.id.header_view);
        headerView.setAttendance(this.attendance);
    }

    private void updateCategory() {
        AttendanceCategoryIconView productsAvailableIconView = this.findViewById(R.id.category_icon_view);
        productsAvailableIconView.setAttendance(this.attendance);
    }

    private void updateComment() {
        View commentButton = this.findViewById(R.id.comment_button);

        // Either comment is enough to show the button, since the sheet displays both; with
        // neither, the button is hidden and its old listener is left unused.
        if (TextUtils.isEmpty(this.attendance.comment) && TextUtils.isEmpty(this.attendance.trainerComment)) {
            commentButton.setVisibility(View.GONE);
        } else {
            commentButton.setOnClickListener(new OnCommentClickListener());
            commentButton.setVisibility(View.VISIBLE);
        }
    }

    private class OnCommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AttendanceCommentBottomSheet bottomSheet = new AttendanceCommentBottomSheet(getContext(), activity, attendance);
            bottomSheet.show();
        }
    }
}
