/*
 * A bottom sheet dialog fragment that is held open at full height and can only be closed through
 * cancel(). cancel() asks the user to confirm discarding when changes were flagged. Changes are
 * flagged by calling madeChanges(), directly or through MadeChangesTextWatcher attached to text
 * fields. The back key and a hide reported to the sheet callback both route to cancel(). Because
 * onViewCreated makes the fragment non-cancelable, the callback pushes the sheet back to expanded
 * after any state other than dragging.
 */
package nl.alvinor.socie.module.members;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.BottomSheetOption;

public class AbstractBottomSheetFullScreen extends BottomSheetDialogFragment {
	/**
	 * Set once by madeChanges() and never reset in this class; it decides whether cancel() asks
	 * for confirmation.
	 */
	private boolean madeChanges;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		setCancelable(false);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
			@Override
			public void onBackPressed() {
				// Routes the back key through the discard check instead of closing the dialog
				// straight away.
				AbstractBottomSheetFullScreen.this.cancel();
			}
		};
		initDialog(dialog);
		return dialog;
	}

	/**
	 * With changes, this shows a one-option sheet; choosing discard dismisses both that sheet and
	 * this fragment, and its close button leaves this fragment open. Without changes, this
	 * fragment is dismissed at once, even after its state has been saved.
	 */
	public void cancel() {
		if (madeChanges) {
			final BottomSheetOption discard = new BottomSheetOption();
			discard.setIcon(getString(R.string.fa_trash_alt));
			discard.setLabel(getString(R.string.common_discard_changes));
			discard.setIconTextColor(getResources().getColor(R.color.txtRed));
			discard.setLabelTextColor(getResources().getColor(R.color.txtRed));
			discard.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
			final List<BottomSheetOption> options = new ArrayList<>();
			options.add(discard);

			GenericBottomSheet questionBottomSheet = new GenericBottomSheet(requireContext());
			questionBottomSheet.setBottomSheetOptions(options);
			questionBottomSheet.setCloseButtonText(getString(R.string.common_cancel));
			questionBottomSheet.show();

			// The listener is set after show(); it still applies because the option is only
			// clicked later.
			discard.setOnClickListener((v) -> {
				questionBottomSheet.dismiss();
				dismiss();
			});
		} else {
			dismissAllowingStateLoss();
		}
	}

	public void madeChanges() {
		madeChanges = true;
	}

	protected boolean isChangesMade() {
		return madeChanges;
	}

	protected void initDialog(BottomSheetDialog dialog) {
		final BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		// A peek height of 0 leaves no partly shown collapsed position between expanded and
		// hidden.
		behavior.setPeekHeight(0, false);
		behavior.addBottomSheetCallback(new FullScreenBottomSheetCallback(dialog));
		dialog.getWindow().setSoftInputMode(16);

		// The sheet container's height is forced to fill the window once the dialog is shown, when
		// that view can be found.
		dialog.setOnShowListener(dialogInterface -> {
			View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

			if (bottomSheet != null) {
				final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				bottomSheet.setLayoutParams(layoutParams);
			}
		});
	}

	private final class FullScreenBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
		private final BottomSheetDialog dialog;

		private FullScreenBottomSheetCallback(BottomSheetDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			// While not cancelable, any settled state such as collapsed or hidden snaps back to
			// expanded; only an ongoing drag is let through.
			if (!isCancelable() && newState != BottomSheetBehavior.STATE_DRAGGING) {
				dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
			} else if (isCancelable() && newState == BottomSheetBehavior.STATE_HIDDEN) {
				cancel();
			}
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			// Empty
		}
	}

	public class MadeChangesTextWatcher extends TextWatcherAdapter {
		@Override
		public void afterTextChanged(Editable s) {
			madeChanges();
		}
	}
}
