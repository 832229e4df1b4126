/*
 * Bottom sheet dialog that shows one member's attendance for an activity in full: the activity
 * header, the member header, the category icon, the member's own comment and any trainer comment.
 * The constructor sets the layout before it stores the data and calls updateView, which needs the
 * inflated views. Each comment section is hidden when its text is empty, and the close button
 * dismisses the dialog.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.module.allunited.activities.AttendanceCategoryIconView;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;

public class AttendanceCommentBottomSheet extends BottomSheetDialog {

    private final AllUnitedActivity activity;
    private final AllUnitedActivityAttendance attendance;

    public AttendanceCommentBottomSheet(@NonNull Context context, AllUnitedActivity activity, AllUnitedActivityAttendance attendance) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        // The content view must be set before updateView, because the findViewById calls there
        // search it.
        this.setContentView(R.layout.attendance_comment_bottom_sheet);

        this.activity = activity;
        this.attendance = attendance;

        this.updateView();
    }

    private void updateView() {
        ActivityHeaderView activityHeaderView = this.findViewById(R.id.header_view);
        activityHeaderView.setActivity(this.activity);

        AttendanceHeaderView headerView = this.findViewById(R.id.attendance_view);
        headerView.setAttendance(this.attendance);

        AttendanceCategoryIconView productsAvailableIconView = this.findViewById(R.id.category_icon_view);
        // The extra true argument is passed only here; AttendanceView calls the single-argument
        // overload.
        productsAvailableIconView.setAttendance(this.attendance, true);

        TextView commentTextView = this.findViewById(R.id.comment_text_view);
        if (!TextUtils.isEmpty(this.attendance.comment)) {
            commentTextView.setText(this.attendance.comment);
            commentTextView.setVisibility(View.VISIBLE);
        } else {
            commentTextView.setVisibility(View.GONE);
        }

        View trainerCommentViewGroup = this.findViewById(R.id.trainer_comment_view_group);
        // The whole trainer block, including its icon, is hidden when there is no trainer comment.
        if (!TextUtils.isEmpty(this.attendance.trainerComment)) {
            trainerCommentViewGroup.setVisibility(View.VISIBLE);
            // The circle behind the supervisor icon is derived from the same primary icon color
            // through applyAlpha, so the glyph and its background share a hue.
            int iconColor = ColorHelper.getPrimaryIconColor(this.getContext());
            int bgColor = ColorHelper.applyAlpha(iconColor, 31);

            TextView supervisorIconView = this.findViewById(R.id.supervisor_icon_view);
            supervisorIconView.setTextColor(iconColor);

            // mutate() keeps this recolor from changing other views that use the same background
            // resource; a background that is not a shape keeps its resource color.
            Drawable background = supervisorIconView.getBackground().mutate();
            if (background instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) background;
                gradientDrawable.setColor(bgColor);
            }

            TextView trainerCommentTextView = this.findViewById(R.id.trainer_comment_text_view);
            trainerCommentTextView.setText(this.attendance.trainerComment);

        } else {
            trainerCommentViewGroup.setVisibility(View.GONE);
        }

        this.findViewById(R.id.close_button).setOnClickListener(new OnCloseClickListener());
    }

    private class OnCloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
