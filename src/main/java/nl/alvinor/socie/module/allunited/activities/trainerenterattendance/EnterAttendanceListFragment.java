/*
 * A full-screen bottom sheet where a trainer fills in attendance for one activity and then saves
 * it. newInstance deep-copies the activity into the arguments, and onViewCreated reads that copy
 * back. Rows in the list edit the copy's attendance objects, and each edit restyles the save
 * button. The save button is highlighted once at least one attendance is counted as registered by
 * the trainer. Saving opens a confirmation sheet, and when that sheet is dismissed this fragment
 * closes too. The whole view is also redrawn whenever the window's focus changes.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.allunited.activities.ActivitiesHelper;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class EnterAttendanceListFragment extends AbstractBottomSheetFullScreen {

	private String moduleId;

	private AllUnitedActivity activity;

	private AttendantsAdapter attendantsAdapter;

	/**
	 * The deep copy keeps edits made here away from the caller's activity object; the keys
	 * "module_id" and "activity" must match the ones read in onViewCreated.
	 */
	public static EnterAttendanceListFragment newInstance(
			String moduleId,
			AllUnitedActivity activity
	) {
		AllUnitedActivity activityCopy = Util.deepCopy(activity);
		Bundle args = new Bundle();
		args.putString("module_id", moduleId);
		args.putSerializable("activity", activityCopy);
		EnterAttendanceListFragment fragment = new EnterAttendanceListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.enter_attendance_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		moduleId = requireArguments().getString("module_id");
		activity = (AllUnitedActivity) requireArguments().getSerializable("activity");

		BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitleText(R.string.allunited_activities_attendance_list);
		toolbar.setLeftOnClickListener(v -> cancel());
		toolbar.setRightVisibility(false);
		// initAttendants must come before updateView, because updateAttendants uses the adapter it
		// creates.
		initAttendants();
		updateView();

		// Window focus listeners need API 18. A dialog, such as the comment sheet, takes focus and
		// gives it back when it closes, so this redraw picks up comments entered there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			requireView().getViewTreeObserver().addOnWindowFocusChangeListener(new OnFocusChangeListener());
		}

		Button saveButton = requireView().findViewById(R.id.save_button);
		saveButton.setOnClickListener(new OnSaveClickListener());

		UtilAnalytics.logScreen(getContext(), "ALLUNITED_ACTIVITY_ATTENDANCE_LIST");
	}

	private void initAttendants() {
		attendantsAdapter = new AttendantsAdapter(activity) {

			@Override
			void onChangesMade() {
				// Each row edit restyles the save button and reports the change to the base sheet.
				updateSaveButton();
				EnterAttendanceListFragment.this.madeChanges();
			}
		};
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		RecyclerView.ItemDecoration itemDecoration = new SocieDividerDecoration(getContext());
		RecyclerView recyclerView = requireView().findViewById(R.id.attendants_recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(attendantsAdapter);
		recyclerView.addItemDecoration(itemDecoration);
	}

	private void updateView() {
		// Guards against callbacks that arrive after the view is gone.
		if (getView() == null) return;
		updateHeader();
		updateAttendants();
		updateSaveButton();
	}

	private void updateHeader() {
		ActivityHeaderView headerView = requireView().findViewById(R.id.header_view);
		headerView.setActivity(activity);
	}

	private void updateAttendants() {
		attendantsAdapter.setAttendants(activity.attendants);
	}

	private void updateSaveButton() {
		if (getView() == null) return;
		Button saveButton = requireView().findViewById(R.id.save_button);
		if (hasAttendanceListOneFilled()) {
			int textColor = ContextCompat.getColor(requireContext(), R.color.white);
			saveButton.setBackgroundResource(R.drawable.btn_primary_blue_large);
			saveButton.setTextColor(textColor);
		} else {
			int textColor = ContextCompat.getColor(requireContext(), R.color.txtSecondary);
			saveButton.setBackgroundResource(R.drawable.btn_secondary_gray_large);
			saveButton.setTextColor(textColor);
		}
	}

	/**
	 * True only when ActivitiesHelper counts more than zero trainer-registered attendances; for
	 * example, a count of 0 gives the gray button and a toast on tap.
	 */
	private boolean hasAttendanceListOneFilled() {
		int registeredCount = ActivitiesHelper.getRegisteredByTrainerCount(activity);
		return registeredCount > 0;
	}

	private class OnSaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The same check as the button styling, so a gray button only shows a toast.
			if (hasAttendanceListOneFilled()) {
				Context context = requireContext();
				TrainerSaveAttendanceListBottomSheet bottomSheet =
						new TrainerSaveAttendanceListBottomSheet(
								context,
								moduleId,
								activity);
				bottomSheet.setOnSavedListener(new OnTrainerSavedAttendanceListener());
				bottomSheet.show();
			} else {
				ToastHelper.showSocieToast(getContext(), R.string.allunited_activities_set_one_attendance);
			}
		}
	}

	private class OnFocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			updateView();
		}
	}

	private class OnTrainerSavedAttendanceListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Closes this sheet once the save sheet is dismissed, even if state has already been
			// saved.
			dismissAllowingStateLoss();
		}
	}
}
