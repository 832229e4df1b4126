/*
 * A bottom sheet in which a player picks present, absent or maybe for one activity, adds a comment
 * and sends it. It starts from the player's existing attendance, if there is one. Each category
 * tap or comment edit redraws the buttons, and confirm is enabled only while a category is chosen.
 * Confirm shows a loading overlay, sends the registration through VolleyFeedLoader and flags the
 * activity in DataController. On success it writes the answer into the shared activity object and
 * dismisses, so the list card that opened it redraws when its window regains focus.
 */
package nl.alvinor.socie.module.allunited.activities.playerreportpresence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.util.UtilAnalytics;

public class ReportPresenceBottomSheet extends BottomSheetDialog {

    private final String moduleId;

    private final AllUnitedActivity activity;

    private final ReportPresenceButton presentButton;
    private final ReportPresenceButton absentButton;
    private final ReportPresenceButton maybeButton;
    private final EditText commentEditText;
    private final Button confirmButton;
    private final Button cancelButton;
    private final View loadingAnimationViewGroup;

    /**
     * Null until the player picks a category or the existing attendance has one. Confirm stays
     * disabled while it is null.
     */
    private AllUnitedActivityAttendanceCategory selectedCategory;

    public ReportPresenceBottomSheet(Context context, String moduleId, AllUnitedActivity activity) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        setContentView(R.layout.report_presence_bottom_sheet);

        this.presentButton = findViewById(R.id.present_button);
        this.absentButton = findViewById(R.id.absent_button);
        this.maybeButton = findViewById(R.id.maybe_button);
        this.commentEditText = findViewById(R.id.comment_edit_text);
        this.confirmButton = findViewById(R.id.confirm_button);
        this.cancelButton = findViewById(R.id.cancel_button);
        this.loadingAnimationViewGroup = findViewById(R.id.loading_animation_view_group);

        this.moduleId = moduleId;
        this.activity = activity;

        // Without an existing attendance the sheet starts with nothing selected and an empty
        // comment.
        if (activity.currentMembershipAttendance != null) {
            this.selectedCategory = activity.currentMembershipAttendance.category;
            this.commentEditText.setText(activity.currentMembershipAttendance.comment);
        }

        initButtons();
        initEditText();

        // The buttons are drawn once here so that the preselected category is highlighted and
        // confirm is enabled before any tap.
        updateView();

        // Dragging is turned off and the sheet opens fully expanded, so it can only be closed
        // through cancel, a successful confirm or the dialog's own dismissal.
        getBehavior().setDraggable(false);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initButtons() {
        presentButton.setIcon(R.string.fa_check);
        presentButton.setText(R.string.event_present);
        presentButton.setOnClickListener(new OnPresentClickListener());

        absentButton.setIcon(R.string.fa_times);
        absentButton.setText(R.string.event_absent);
        absentButton.setOnClickListener(new OnAbsentClickListener());

        maybeButton.setIcon(R.string.fa_question);
        maybeButton.setText(R.string.event_maybe);
        maybeButton.setOnClickListener(new OnMaybeClickListener());

        confirmButton.setOnClickListener(new OnConfirmClickListener());
        cancelButton.setOnClickListener(new OnCancelClickListener());
    }

    private void initEditText() {
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke redraws the buttons. The comment never changes whether confirm is
                // enabled; only the selected category does.
                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The helper is given the comment field, presumably so it can scroll its own text while
        // inside the sheet's scrolling layout.
        TextViewHelper.enableScrollingInsideScrollView(commentEditText);
    }

    private void updateView() {
        updateHeader();
        updateButtons();
    }

    private void updateHeader() {
        final ActivityHeaderView headerView = findViewById(R.id.header_view);
        headerView.setActivity(activity);
    }

    private void updateButtons() {
        // Every button is reset to grey and confirm is disabled first. Then only the selected one
        // is coloured, so an earlier selection never stays highlighted.
        resetButtons();

        if (selectedCategory != null) {
            if (selectedCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
                final Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_green);
                presentButton.setIconBackground(background);
            } else if (selectedCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
                final Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red);
                absentButton.setIconBackground(background);
            } else if (selectedCategory == AllUnitedActivityAttendanceCategory.MAYBE) {
                final Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_yellow);
                maybeButton.setIconBackground(background);
            }

            confirmButton.setEnabled(true);
        }
    }

    private void resetButtons() {
        // A single Drawable instance is shared by all three icons as their inactive background.
        final Drawable inactiveBackground = ContextCompat.getDrawable(getContext(), R.drawable.bg_txt_secondary);
        presentButton.setIconBackground(inactiveBackground);
        absentButton.setIconBackground(inactiveBackground);
        maybeButton.setIconBackground(inactiveBackground);

        confirmButton.setEnabled(false);
    }

    private final class OnConfirmedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnConfirmedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            // On success only an existing attendance is updated in place. If the player had none,
            // the shared activity keeps a null attendance, and the list card still shows the grey
            // presence button.
            if (activity.currentMembershipAttendance != null) {
                activity.currentMembershipAttendance.category = selectedCategory;
                activity.currentMembershipAttendance.comment = commentEditText.getText().toString();
            }

            // The loading overlay is not hidden on success because the dialog is dismissed anyway.
            dismiss();

            UtilAnalytics.logEvent(getContext(), "ALLUNITED_ACTIVITY_REGISTERED");
        }

        @Override
        public void onRequestFailed(final int statusCode, final ErrorMessage errorMessage) {
            // On failure the sheet stays open and the overlay is removed, so the player can change
            // the answer and confirm again.
            super.onRequestFailed(statusCode, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }

    private class OnPresentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedCategory = AllUnitedActivityAttendanceCategory.PRESENT;
            updateButtons();
        }
    }

    private class OnAbsentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedCategory = AllUnitedActivityAttendanceCategory.ABSENT;
            updateButtons();
        }
    }

    private class OnMaybeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectedCategory = AllUnitedActivityAttendanceCategory.MAYBE;
            updateButtons();
        }
    }

    private class OnConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            final AllUnitedActivityRegisterInput registerInput = new AllUnitedActivityRegisterInput();
            registerInput.activityId = activity.id;
            registerInput.category = selectedCategory;
            registerInput.comment = commentEditText.getText().toString();

            if (activity.currentMembershipAttendance != null) {
                // The existing attendance id is sent along when there is one. Without one, the
                // request carries only the activity, category and comment.
                registerInput.attendanceId = activity.currentMembershipAttendance.attendanceId;
            }

            final OnConfirmedListener listener = new OnConfirmedListener(getContext());

            final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
            volleyFeedLoader.registerAllUnitedActivity(moduleId, registerInput);

            // Both keys are flagged as soon as the request starts, before any response arrives.
            // The second key is moduleId followed by the activity id, for example module "m1" and
            // activity 7 give "m17".
            DataController.getInstance().setObjectIdToUpdate(activity.id);
            DataController.getInstance().setObjectIdToUpdate(moduleId + activity.id);
        }
    }

    private class OnCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
