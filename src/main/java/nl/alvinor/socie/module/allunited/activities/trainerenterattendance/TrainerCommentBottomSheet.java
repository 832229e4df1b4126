/*
 * A bottom sheet dialog where a trainer reads a member's comment on one attendance and edits the
 * trainer comment. The constructor sets the layout, wires the buttons, fills the activity header,
 * the attendance header, the category icon and both comments, and opens fully expanded. Confirm
 * writes the edited text back onto the attendance object it was given, and cancel just closes.
 * Because the object is shared, the caller sees the new trainerComment without any callback.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.module.allunited.activities.AttendanceCategoryIconView;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;

public class TrainerCommentBottomSheet extends BottomSheetDialog {

	private final AllUnitedActivity activity;

	private final AllUnitedActivityAttendance attendance;

	public TrainerCommentBottomSheet(
			@NonNull Context context,
			AllUnitedActivity activity,
			AllUnitedActivityAttendance attendance
	) {
		// setContentView must come first, since every findViewById below depends on the inflated
		// layout.
		super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
		setContentView(R.layout.trainer_comment_bottom_sheet);
		this.activity = activity;
		this.attendance = attendance;

		View confirmButton = findViewById(R.id.confirm_button);
		View cancelButton = findViewById(R.id.cancel_button);
		confirmButton.setOnClickListener(new OnConfirmClickListener());
		cancelButton.setOnClickListener(new OnCancelClickListener());

		initView();
		updateView();
		// Dragging is turned off and the sheet starts expanded, so a swipe cannot close it and
		// lose the edit.
		getBehavior().setDraggable(false);
		getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	private void initView() {
		EditText commentEditText = findViewById(R.id.comment_edit_text);
		// Lets the multi-line field scroll its own text while inside the sheet's scrolling
		// content.
		TextViewHelper.enableScrollingInsideScrollView(commentEditText);
	}

	private void updateView() {
		updateHeader();
		updateAttendance();
		updateComment();
	}

	private void updateHeader() {
		ActivityHeaderView headerView = findViewById(R.id.header_view);
		headerView.setActivity(activity);
	}

	private void updateAttendance() {
		AttendanceHeaderView attendanceView = findViewById(R.id.attendance_view);
		attendanceView.setAttendance(attendance);

		AttendanceCategoryIconView categoryIcon = findViewById(R.id.category_icon_view);
		categoryIcon.setAttendance(attendance);
	}

	private void updateComment() {
		TextView memberCommentTextView = findViewById(R.id.comment_text_view);
		// The member's comment is hidden when it is null or empty.
		if (TextUtils.isEmpty(attendance.comment)) {
			memberCommentTextView.setVisibility(View.GONE);
		} else {
			memberCommentTextView.setText(attendance.comment);
			memberCommentTextView.setVisibility(View.VISIBLE);
		}

		EditText commentEditText = findViewById(R.id.comment_edit_text);
		commentEditText.setText(attendance.trainerComment);
	}

	private class OnConfirmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditText commentEditText = findViewById(R.id.comment_edit_text);
			// Stores the field's text as it stands, so clearing the field saves "" rather than
			// null.
			attendance.trainerComment = commentEditText.getText().toString();
			dismiss();
		}
	}

	private class OnCancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes without touching the attendance, so the previous trainerComment is kept.
			dismiss();
		}
	}
}
