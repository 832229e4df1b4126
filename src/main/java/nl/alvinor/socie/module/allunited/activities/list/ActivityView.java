/*
 * A card for one activity in a list. setActivity stores the activity and redraws three parts: the
 * shared header, the attendance counts (shown only to trainers) and a presence control whose look
 * depends on whether the member is a trainer or a player. Tapping the card opens the activity
 * screen with the module id and the activity. Tapping the presence control either opens that
 * screen in attendance-edit mode, opens ReportPresenceBottomSheet on the same activity object, or
 * shows a toast. After the sheet confirms, it flags the activity id in DataController and updates
 * the shared object. When this view's window regains focus, it consumes that flag and redraws.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.ActivitiesHelper;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.module.allunited.activities.playerreportpresence.ReportPresenceBottomSheet;

public class ActivityView extends FrameLayout implements View.OnClickListener {

    /**
     * Passed on in every navigation bundle and to the bottom sheet, so the target screens know
     * which module the activity belongs to.
     */
    private final String moduleId;

    /**
     * Null until setActivity is called; every update and click handler reads it. The same instance
     * is handed to ReportPresenceBottomSheet, which writes the new attendance into it.
     */
    private AllUnitedActivity activity;

    private final TextView attendancePresentCountTextView;
    private final TextView attendanceAbsentCountTextView;
    private final TextView attendanceMaybeCountTextView;
    private final TextView presenceButton;
    private final TextView attendanceCategoryTextView;
    private final View attendanceCategoryButton;
    private final TextView attendanceCategoryIconTextView;

    public ActivityView(final Context context,
                        final String moduleId) {

        super(context);
        inflate(context, R.layout.activity_view, this);

        this.setOnClickListener(this);

        this.moduleId = moduleId;

        this.attendancePresentCountTextView = findViewById(R.id.attendance_present_count_text_view);
        this.attendanceAbsentCountTextView = findViewById(R.id.attendance_absent_count_text_view);
        this.attendanceMaybeCountTextView = findViewById(R.id.attendance_maybe_count_text_view);
        this.presenceButton = findViewById(R.id.presence_button);
        this.attendanceCategoryTextView = findViewById(R.id.attendance_category_text_view);
        this.attendanceCategoryButton = findViewById(R.id.attendance_category_button);
        this.attendanceCategoryIconTextView = findViewById(R.id.attendance_category_icon_text_view);

        // ViewTreeObserver.addOnWindowFocusChangeListener exists only from API 18, so older
        // devices never redraw automatically when focus comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().addOnWindowFocusChangeListener(new OnFocusChangeListener());
        }
    }

    @Override
    public void onClick(final View view) {
        // The activity is put into the bundle as a Serializable, so the target screen gets it
        // through the Bundle rather than by reloading it from its id.
        final Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putSerializable("activity", activity);

        NavigationHelper.navigate(getContext(), R.id.activity_fragment, bundle);
    }

    public void setActivity(final AllUnitedActivity activity) {
        this.activity = activity;
        updateView();
    }

    private void updateView() {
        updateHeader();
        updateAttendanceCount();
        updateAttendanceCategory();
    }

    private void updateHeader() {
        final ActivityHeaderView headerView = findViewById(R.id.header_view);
        headerView.setActivity(activity);
    }

    /**
     * The counts are built fresh from activity.attendants on each call. Non-trainers have the
     * whole group hidden, so their old numbers are never shown.
     */
    private void updateAttendanceCount() {
        final View attendanceViewGroup = findViewById(R.id.attendance_view_group);

        if (activity.isCurrentMembershipTrainer) {
            attendanceViewGroup.setVisibility(VISIBLE);

            int presentCount = 0;
            int absentCount = 0;
            int maybeCount = 0;

            for (final AllUnitedActivityAttendance attendance : activity.attendants) {
                // The trainer's category wins over the attendee's own answer. A null result counts
                // as maybe. For example, (trainer PRESENT, own ABSENT) counts as present, (null,
                // ABSENT) counts as absent, and (null, null) counts as maybe.
                AllUnitedActivityAttendanceCategory category = null;

                if (attendance.trainerCategory != null) {
                    category = attendance.trainerCategory;
                } else if (attendance.category != null) {
                    category = attendance.category;
                }

                if(category == AllUnitedActivityAttendanceCategory.PRESENT) {
                    ++presentCount;
                } else if (category == AllUnitedActivityAttendanceCategory.ABSENT) {
                    ++absentCount;
                } else {
                    // Any category other than PRESENT or ABSENT also lands here, not just MAYBE.
                    ++maybeCount;
                }
            }

            attendancePresentCountTextView.setText(String.valueOf(presentCount));
            attendanceAbsentCountTextView.setText(String.valueOf(absentCount));
            attendanceMaybeCountTextView.setText(String.valueOf(maybeCount));
        } else {
            attendanceViewGroup.setVisibility(GONE);
        }
    }

    private void updateAttendanceCategory() {
        // All three presence views are hidden first because setActivity can be called again on the
        // same view. Each branch below then shows only what it needs, so no visibility is left
        // over from a previous activity.
        presenceButton.setVisibility(GONE);
        attendanceCategoryTextView.setVisibility(GONE);
        attendanceCategoryButton.setVisibility(GONE);

        if (activity.isCurrentMembershipTrainer){
            updateAttendanceCategoryTrainer();
        } else {
            updateAttendanceCategoryPlayer();
        }
    }

    private void updateAttendanceCategoryPlayer() {
        // A player who has already answered sees the coloured status button. A player with no
        // attendance record, or one with a null category, gets the grey presence button instead.
        if(activity.currentMembershipAttendance != null && activity.currentMembershipAttendance.category != null) {
            attendanceCategoryTextView.setVisibility(VISIBLE);
            attendanceCategoryButton.setVisibility(VISIBLE);

            // The switch has no default, so a category outside these three leaves the text,
            // background and icon as they were before.
            switch(activity.currentMembershipAttendance.category) {
                case PRESENT: {
                    final Drawable buttonBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_green);
                    attendanceCategoryTextView.setText(R.string.event_present);
                    attendanceCategoryButton.setBackground(buttonBackground);
                    attendanceCategoryIconTextView.setText(R.string.fa_check);
                    break;
                }
                case ABSENT: {
                    final Drawable buttonBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red);
                    attendanceCategoryTextView.setText(R.string.event_absent);
                    attendanceCategoryButton.setBackground(buttonBackground);
                    attendanceCategoryIconTextView.setText(R.string.fa_times);
                    break;
                }
                case MAYBE: {
                    final Drawable buttonBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_yellow);
                    attendanceCategoryTextView.setText(R.string.event_maybe);
                    attendanceCategoryButton.setBackground(buttonBackground);
                    attendanceCategoryIconTextView.setText(R.string.fa_question);
                    break;
                }
            }

            // Tapping the status button goes through the same listener as the presence button. A
            // player who has answered can therefore change the answer while registration is open.
            attendanceCategoryButton.setOnClickListener(new OnPresenceButtonClickListener());
        } else {
            final Drawable buttonBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_gray);
            final String presenceButtonText = getContext().getString(R.string.events_presence);
            final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(presenceButtonText);

            // The caret is only added from API 28 on. Older devices show the plain label without
            // the dropdown icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final String dropDownIcon = " " + getResources().getString(R.string.fa_caret_down);
                final Typeface typeface = getResources().getFont(R.font.fontawesome_solid);
                // The TypefaceSpan covers only the appended space and caret, so the label itself
                // keeps the button's normal font.
                stringBuilder.append(dropDownIcon, new TypefaceSpan(typeface), 0);
            }

            presenceButton.setBackground(buttonBackground);
            presenceButton.setOnClickListener(new OnPresenceButtonClickListener());
            presenceButton.setText(stringBuilder);
            presenceButton.setVisibility(VISIBLE);

            final int attendantTextColorId;

            // The button stays clickable when registration is closed. Only the text colour
            // changes, and the click listener then shows the closed toast.
            if (!activity.isAttendantRegistrationOpen) {
                attendantTextColorId = R.color.txtSecondary;
            } else {
                attendantTextColorId = R.color.txtPrimary;
            }

            final int attendantTextColor = ContextCompat.getColor(getContext(), attendantTextColorId);
            presenceButton.setTextColor(attendantTextColor);
        }
    }

    private void updateAttendanceCategoryTrainer() {
        // When trainer registration is closed, the early return leaves all three controls hidden,
        // as updateAttendanceCategory set them.
        if (!activity.isTrainerRegistrationOpen) {
            return;
        }

        presenceButton.setOnClickListener(new OnPresenceButtonClickListener());
        presenceButton.setVisibility(VISIBLE);

        // A trainer who has already filled in the list gets an outlined blue edit button.
        // Otherwise the trainer gets a filled blue enter button.
        if (ActivitiesHelper.hasTrainerFilledIn(activity)) {
            final Drawable buttonBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_blue);
            final int textColor = ContextCompat.getColor(getContext(), R.color.txtBlue);
            presenceButton.setBackground(buttonBackground);
            presenceButton.setText(R.string.allunited_activities_edit_attendance_list);
            presenceButton.setTextColor(textColor);
        } else {
            final Drawable buttonBackground = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_blue);
            final int textColor = ContextCompat.getColor(getContext(), R.color.white);
            presenceButton.setBackground(buttonBackground);
            presenceButton.setText(R.string.allunited_activities_enter_attendance_list);
            presenceButton.setTextColor(textColor);
        }
    }

    /**
     * Added only on API 18 and up, as checked in the constructor, hence the target annotation.
     */
    @TargetApi(18)
    private class OnFocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {

        @Override
        public void onWindowFocusChanged(final boolean hasFocus) {
            // Focus loss is ignored. The check runs when focus returns, for example after the
            // bottom sheet or another screen closes.
            if (!hasFocus) {
                return;
            }

            // removeObjectIdToUpdate returns whether this id was flagged, and the flag is consumed
            // by this call. Only the first card showing this activity to regain focus redraws.
            final boolean updateObject = DataController.getInstance().removeObjectIdToUpdate(activity.id);

            if (updateObject) {
                updateView();
            }
        }
    }

    private class OnPresenceButtonClickListener implements OnClickListener {
        public void onClick(final View v) {
            // Trainers with trainer registration open go to the activity screen with the edit list
            // flag. A trainer whose trainer registration is closed falls through to the attendant
            // check below.
            if (activity.isCurrentMembershipTrainer && activity.isTrainerRegistrationOpen) {
                final Bundle bundle = new Bundle();
                bundle.putString("module_id", moduleId);
                bundle.putSerializable("activity", activity);
                bundle.putBoolean("open_edit_attendance_list", true);
                NavigationHelper.navigate(getContext(), R.id.activity_fragment, bundle);
            } else if(activity.isAttendantRegistrationOpen) {
                final ReportPresenceBottomSheet reportPresenceBottomSheet = new ReportPresenceBottomSheet(getContext(), moduleId, activity);
                reportPresenceBottomSheet.show();
            } else {
                // Registration is closed; tell the user with a toast.
                ToastHelper.showSocieToast(getContext(), R.string.event_registration_closed);
            }
        }
    }
}
