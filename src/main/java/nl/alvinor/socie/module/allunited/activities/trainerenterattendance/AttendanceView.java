/*
 * A list row that shows one member's attendance for an activity and lets a trainer mark it present
 * or absent, or open a comment sheet. setActivityAttendance stores the activity and attendance and
 * redraws the header, the comment button and the two category buttons. The present and absent
 * clicks write trainerCategory straight onto the stored attendance object, redraw the row, and
 * then call onChangesMade. onChangesMade is empty here; an enclosing adapter overrides it to hear
 * about edits. Click listeners are attached only while redrawing, so the row does nothing until an
 * attendance has been set.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;
import nl.alvinor.socie.util.Util;

public class AttendanceView extends FrameLayout {

	private AllUnitedActivity activity;

	private AllUnitedActivityAttendance attendance;

	public AttendanceView(@NonNull Context context) {
		super(context);
		inflate(context, R.layout.enter_attendance_attendance_view, this);
	}

	/**
	 * Entry point for binding: the attendance must not be null, because every update step reads
	 * its fields directly.
	 */
	public void setActivityAttendance(
			AllUnitedActivity activity,
			AllUnitedActivityAttendance attendance
	) {
		this.activity = activity;
		this.attendance = attendance;
		updateView();
	}

	private void updateView() {
		updateHeader();
		updateComment();
		updateCategory();
	}

	private void updateHeader() {
		AttendanceHeaderView headerView = findViewById(R.id.header_view);
		headerView.setAttendance(attendance);
	}

	private void updateComment() {
		Button commentButton = findViewById(R.id.comment_button);
		commentButton.setOnClickListener(new OnCommentClickListener());
		boolean hasComment = false;
		// TextUtils.isEmpty treats null and "" alike, so the button stays dimmed unless the member
		// comment or the trainer comment has text.
		if (!TextUtils.isEmpty(attendance.comment) || !TextUtils.isEmpty(attendance.trainerComment)) {
			hasComment = true;
		}
		int textColorRes = hasComment ? R.color.txtSecondary : R.color.txtSecondaryLighter;
		commentButton.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
	}

	/**
	 * Each button has three looks. The trainer's own choice gets a strong fill with white text.
	 * The member's self-reported category, when the trainer has not picked that one, gets a
	 * lighter fill. Anything else is gray. For example, category PRESENT with trainerCategory
	 * ABSENT gives a lighter present button and a red absent button.
	 */
	private void updateCategory() {
		int presentBackgroundRes;
		int absentBackgroundRes;
		int presentTextColorRes;
		int absentTextColorRes;
		if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
			presentBackgroundRes = R.drawable.btn_primary_green;
			presentTextColorRes = R.color.white;
		} else {
			if (attendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
				presentBackgroundRes = R.drawable.txt_secondary_lighter_radius4;
				presentTextColorRes = R.color.white;
			} else {
				presentBackgroundRes = R.drawable.btn_secondary_gray;
				presentTextColorRes = R.color.txtSecondary;
			}
		}
		if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
			absentBackgroundRes = R.drawable.btn_primary_red;
			absentTextColorRes = R.color.white;
		} else {
			if (attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
				absentBackgroundRes = R.drawable.txt_secondary_lighter_radius4;
				absentTextColorRes = R.color.white;
			} else {
				absentBackgroundRes = R.drawable.btn_secondary_gray;
				absentTextColorRes = R.color.txtSecondary;
			}
		}
		Button presentButton = findViewById(R.id.present_button);
		presentButton.setBackground(ContextCompat.getDrawable(getContext(), presentBackgroundRes));
		presentButton.setOnClickListener(new OnPresentClickListener());
		presentButton.setTextColor(ContextCompat.getColor(getContext(), presentTextColorRes));
		Button absentButton = findViewById(R.id.absent_button);
		absentButton.setBackground(ContextCompat.getDrawable(Util.getActivityByContext(getContext()), absentBackgroundRes));
		absentButton.setOnClickListener(new OnAbsentClickListener());
		absentButton.setTextColor(ContextCompat.getColor(getContext(), absentTextColorRes));
	}

	/**
	 * Empty hook, called after each click in this row; subclasses override it to react to edits.
	 */
	void onChangesMade() {

	}

	private class OnCommentClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Context context = getContext();
			new TrainerCommentBottomSheet(context, activity, attendance)
					.show();
			// show() returns right away, so this runs when the sheet opens, before any comment is
			// confirmed.
			onChangesMade();
		}
	}

	private class OnPresentClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// This changes the same attendance instance the adapter holds, so the new category is
			// visible to whoever owns that object.
			attendance.trainerCategory = AllUnitedActivityAttendanceCategory.PRESENT;
			updateView();
			onChangesMade();
		}
	}

	private class OnAbsentClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			attendance.trainerCategory = AllUnitedActivityAttendanceCategory.ABSENT;
			updateView();
			onChangesMade();
		}
	}


}
