/*
 * Shows the detail screen for one activity handed in through the fragment arguments, and fetches
 * it again from the server whenever the window regains focus. onViewCreated reads the module id
 * and the serialized activity, sets up the attendants list and the calendar button, and then calls
 * updateView to fill every section from the shared activity field. The focus listener starts a
 * VolleyFeedLoader request. Its response replaces that field and runs updateView again, so the
 * update methods must always work from whichever activity is current. Trainers and players get
 * different attendance controls, and the click listeners open either EnterAttendanceListFragment
 * or ReportPresenceBottomSheet.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.ActivitiesHelper;
import nl.alvinor.socie.module.allunited.activities.playerreportpresence.ReportPresenceBottomSheet;
import nl.alvinor.socie.module.allunited.activities.trainerenterattendance.EnterAttendanceListFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.WidgetGenericRow;

import org.joda.time.format.DateTimeFormat;

public class ActivityFragment extends Fragment {

    /**
     * Module the activity belongs to. It is passed to the reload request, the advertisement lookup
     * and both attendance screens. It is null when the argument is absent, and then no
     * advertisement is shown.
     */
    private String moduleId;

    /**
     * The activity currently on screen. Each successful reload replaces it as a whole. The inner
     * listeners read this field when they run rather than keeping a copy, so they always act on
     * the latest version.
     */
    private AllUnitedActivity activity;
    private AttendantsAdapter attendantsAdapter;

    private TextView attendanceCategoryIconView;
    private TextView attendanceCategoryTextView;
    private View attendanceCategoryViewGroup;
    private TextView reportPresenceButton;
    private View loadingAnimationViewGroup;
    /**
     * Kept so onDestroyView can remove this same instance. It stays null below API 18, where the
     * code never registers a window focus listener.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;

    /**
     * Passing the layout to the Fragment constructor lets the base class inflate it, so no
     * onCreateView override is needed.
     */
    public ActivityFragment() {
        super(R.layout.activity_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments bundle must exist, since requireArguments throws without one. It must also
        // hold a Serializable activity under "activity", which every update method below
        // dereferences.
        this.moduleId = requireArguments().getString("module_id");
        this.activity = (AllUnitedActivity) requireArguments().getSerializable("activity");

        this.attendanceCategoryViewGroup = view.findViewById(R.id.attendance_category_view_group);
        this.attendanceCategoryIconView = view.findViewById(R.id.attendance_category_icon_view);
        this.attendanceCategoryTextView = view.findViewById(R.id.attendance_category_text_view);
        this.reportPresenceButton = view.findViewById(R.id.report_presence_button);
        this.loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // Must run before updateView, because updateAttendants hands data to the adapter created
        // here.
        initAddentants();

        view.findViewById(R.id.save_to_calendar_button).setOnClickListener(new OnSaveToCalendarClickListener());

        updateView();

        // Lets a caller open the attendance list editor straight away, on top of the already
        // filled-in screen.
        if (requireArguments().getBoolean("open_edit_attendance_list", false)) {
            this.openEditAttendanceList();
        }

        // Window focus listeners exist only from API 18. Each time the window regains focus, for
        // example after a dialog or the calendar app closes, the activity is fetched again, so
        // changes made there show up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.focusChangeListener = new OnActivityFocusChangeListener();
            view.getViewTreeObserver().addOnWindowFocusChangeListener(this.focusChangeListener);
        }

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_ACTIVITY");
    }

    @Override
    public void onDestroyView() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                && this.focusChangeListener != null && getActivity() != null) {
            // the view has left the window by now; the listener sits in the window's observer
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusChangeListener);
        }
        // Cleared so that a later onViewCreated registers a fresh listener and a repeated
        // onDestroyView removes nothing.
        this.focusChangeListener = null;
        super.onDestroyView();
    }

    /**
     * The adapter is built from the activity as it is at this moment. Later reloads reach it only
     * through setAttendants in updateAttendants, not through this constructor argument.
     */
    private void initAddentants() {
        this.attendantsAdapter = new AttendantsAdapter(activity);

        // init layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // init divider
        SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext());

        // init recycler view
        RecyclerView recyclerView = this.requireView().findViewById(R.id.attendants_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.attendantsAdapter);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void updateView() {
        // A reload can finish after onDestroyView. Without this guard, the requireView calls in
        // the steps below would throw.
        if (getView() == null) {
            return;
        }

        // Most steps set both the content and the visibility of their views, so a second call
        // after a reload overwrites what the first call showed.
        this.updateToolbar();
        this.updateTypeIcon();
        this.updateType();
        this.updateName();
        this.updateBeginEndTime();
        this.updateLocation();
        this.updateAttendanceCategory();
        this.updateAttendants();
        this.updateDescription();
        this.updateAdvertisement();
    }

    private void updateToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, this.activity.name);
    }

    private void updateTypeIcon() {
        View typeIconView = this.requireView().findViewById(R.id.type_icon_view);

        // mutate() gives this view its own drawable state, so recoloring it does not tint other
        // views that share the same background resource. typeColor must be a string
        // Color.parseColor accepts, such as "#RRGGBB"; any other format throws
        // IllegalArgumentException.
        Drawable background = typeIconView.getBackground().mutate();
        // Only a shape drawable can be recolored this way. Any other background keeps its resource
        // color.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;

            int color = Color.parseColor(this.activity.typeColor);
            gradientDrawable.setColor(color);
        }
    }

    private void updateType() {
        TextView typeTextView = this.requireView().findViewById(R.id.type_text_view);

        // TextUtils.isEmpty treats null and "" alike, so a missing type hides the label entirely.
        if (TextUtils.isEmpty(this.activity.typeText)) {
            typeTextView.setVisibility(View.GONE);
        } else {
            typeTextView.setText(this.activity.typeText);
            typeTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateName() {
        TextView nameTextView = this.requireView().findViewById(R.id.name_text_view);

        if (TextUtils.isEmpty(this.activity.name)) {
            nameTextView.setVisibility(View.GONE);
        } else {
            nameTextView.setText(this.activity.name);
            nameTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateBeginEndTime() {
        WidgetGenericRow dateRowView = this.requireView().findViewById(R.id.date_row_view);
        dateRowView.setIcon(getString(R.string.fa_clock));

        // The row's text is written only when a begin date exists. An end date without a begin
        // date is never shown.
        if (this.activity.getBeginDate() != null) {
            String beginTime;

            // The top line holds the localized day and the bottom line holds the times. For
            // example, in a 24-hour locale a begin of 19:30 and an end of 21:00 gives "19:30" and
            // "21:00" joined by the common_separate_dash format; with no end date the bottom line
            // is just "19:30".
            dateRowView.setText(DateHelper.formatDate(getContext(), this.activity.getBeginDate().toLocalDate()));

            beginTime = this.activity.getBeginDate().toString(DateTimeFormat.shortTime());

            if (this.activity.getEndDate() != null) {
                String endTime = this.activity.getEndDate().toString(DateTimeFormat.shortTime());
                dateRowView.setTextBottom(getString(R.string.common_separate_dash, beginTime, endTime));
            } else {
                dateRowView.setTextBottom(beginTime);
            }
        }
    }

    private void updateLocation() {
        WidgetGenericRow locationRowView = this.requireView().findViewById(R.id.location_row_view);

        if (TextUtils.isEmpty(this.activity.location)) {
            locationRowView.setVisibility(View.GONE);
        } else {
            locationRowView.setIcon(getString(R.string.fa_map_marker_alt));
            locationRowView.setText(this.activity.location);
            locationRowView.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttendanceCategory() {
        // Both controls are first reset to hidden and unclickable, so each branch below only turns
        // on what applies. Because of this, a reload cannot leave a button from the previous state
        // showing.
        this.attendanceCategoryViewGroup.setOnClickListener(null);
        this.attendanceCategoryViewGroup.setVisibility(View.GONE);

        // The same listener serves trainers and players; it checks the trainer flag when clicked.
        this.reportPresenceButton.setOnClickListener(new OnReportPresenceClickListener());
        this.reportPresenceButton.setVisibility(View.GONE);

        if (this.activity.isCurrentMembershipTrainer) {
            this.updateAttendanceCategoryTrainer();
        } else {
            this.updateAttendanceCategoryPlayer();
        }
    }

    private void updateAttendanceCategoryPlayer() {
        // The member has not answered yet. The prominent filled button appears only while
        // registration is open; otherwise nothing in this area is shown. The early return also
        // skips the category row text.
        if (this.activity.currentMembershipAttendance == null || activity.currentMembershipAttendance.category == null) {
            if (this.activity.isAttendantRegistrationOpen) {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_blue_large);
                int padding = this.getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
                int color = ContextCompat.getColor(requireContext(), R.color.white);

                this.reportPresenceButton.setBackground(drawable);
                this.reportPresenceButton.setPadding(padding, padding, padding, padding);
                this.reportPresenceButton.setText(R.string.events_report_presence);
                this.reportPresenceButton.setTextColor(color);
                this.reportPresenceButton.setVisibility(View.VISIBLE);
            }

            return;
        }

        this.attendanceCategoryViewGroup.setVisibility(View.VISIBLE);

        Drawable drawable;
        // Null was ruled out above. PRESENT and ABSENT rows can be clicked to change the answer
        // only while registration is open. MAYBE leaves the row unclickable from the reset and
        // shows the report button instead.
        switch (activity.currentMembershipAttendance.category) {
            case PRESENT:
                drawable = ContextCompat.getDrawable(this.requireContext(), R.drawable.btn_primary_green);
                this.attendanceCategoryViewGroup.setOnClickListener(new OnReportPresenceClickListener());

                this.attendanceCategoryIconView.setBackground(drawable);
                attendanceCategoryIconView.setText(R.string.fa_check);

                if (this.activity.isAttendantRegistrationOpen) {
                    this.attendanceCategoryViewGroup.setOnClickListener(new OnReportPresenceClickListener());

                } else {
                    this.attendanceCategoryViewGroup.setOnClickListener(null);
                }

                break;
            case ABSENT:
                drawable = ContextCompat.getDrawable(this.requireContext(), R.drawable.btn_primary_red);

                this.attendanceCategoryIconView.setBackground(drawable);
                this.attendanceCategoryIconView.setText(R.string.fa_times);

                if (this.activity.isAttendantRegistrationOpen) {
                    this.attendanceCategoryViewGroup.setOnClickListener(new OnReportPresenceClickListener());

                } else {
                    this.attendanceCategoryViewGroup.setOnClickListener(null);

                }

                break;
            case MAYBE:
                drawable = ContextCompat.getDrawable(this.requireContext(), R.drawable.btn_primary_yellow);

                this.attendanceCategoryIconView.setBackground(drawable);
                this.attendanceCategoryIconView.setText(R.string.fa_question);


                // A maybe answer is still undecided, so the report button comes back in the
                // lighter secondary style. It uses half spacing as padding, against three-quarter
                // spacing in the no-answer case, and it shows whether or not registration is open.
                Drawable btnDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_large);
                int padding = this.getResources().getDimensionPixelSize(R.dimen.spacing_half);
                int color = ContextCompat.getColor(this.getContext(), R.color.txtBlue);

                this.reportPresenceButton.setBackground(btnDrawable);
                this.reportPresenceButton.setPadding(padding, padding, padding, padding);
                this.reportPresenceButton.setText(R.string.events_report_presence);
                this.reportPresenceButton.setTextColor(color);
                this.reportPresenceButton.setVisibility(View.VISIBLE);

                break;
        }

        this.updateAttendanceCategoryRowText(this.attendanceCategoryTextView);
    }

    /**
     * For present or absent, the text is the status sentence, followed by a modify label when
     * registration is open. For maybe, it is a fixed sentence. With no category it leaves the text
     * view unchanged. Example on API 28 or later with registration open: the status sentence, a
     * space, the modify text underlined in sans-serif medium, then a space and the caret glyph in
     * the icon font.
     */
    private void updateAttendanceCategoryRowText(TextView categoryTextView) {
        if (this.activity.currentMembershipAttendance != null && this.activity.currentMembershipAttendance.category != null) {
            if (activity.currentMembershipAttendance.category == AllUnitedActivityAttendanceCategory.PRESENT
                    || activity.currentMembershipAttendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
                SpannableStringBuilder buttonSpannableStringBuilder = new SpannableStringBuilder();

                if (activity.currentMembershipAttendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
                    buttonSpannableStringBuilder.append(this.getString(R.string.events_you_are_present));
                } else {
                    buttonSpannableStringBuilder.append(this.getString(R.string.events_you_are_absent));
                }

                if (this.activity.isAttendantRegistrationOpen) {
                    buttonSpannableStringBuilder.append(" ");

                    String editText = this.getResources().getString(R.string.common_modify);

                    // TypefaceSpan(Typeface) exists only from API 28 and Resources.getFont only
                    // from API 26. Older devices therefore get the modify label as plain text,
                    // with no underline and no caret.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        String icon = " " + this.getResources().getString(R.string.fa_caret_down);

                        Typeface textFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                        TypefaceSpan editTextCs = new TypefaceSpan(textFont);

                        Typeface iconFont = this.getResources().getFont(R.font.fontawesome_solid);
                        TypefaceSpan iconCs = new TypefaceSpan(iconFont);

                        buttonSpannableStringBuilder.append(editText, editTextCs, 0);
                        // The underline range is counted back from the end because the label was
                        // just appended. For a builder of length 20 and a label of 8 characters,
                        // characters 12 to 20 are underlined. The status text and the icon
                        // appended next stay plain.
                        buttonSpannableStringBuilder.setSpan(new UnderlineSpan(), buttonSpannableStringBuilder.length() - editText.length(), buttonSpannableStringBuilder.length(), 0);
                        buttonSpannableStringBuilder.append(icon, iconCs, 0);
                    } else {
                        buttonSpannableStringBuilder.append(editText);
                    }
                }

                categoryTextView.setText(buttonSpannableStringBuilder);
            } else {
                categoryTextView.setText(R.string.events_you_are_maybe);
            }

        }
    }

    private void updateAttendanceCategoryTrainer() {
        // A trainer sees the enter-attendance button only while trainer registration is open and
        // the helper reports the list as not yet filled in. Once it is filled in, editing goes
        // through the edit button set up in updateAttendants.
        if (this.activity.isTrainerRegistrationOpen && !ActivitiesHelper.hasTrainerFilledIn(this.activity)) {
            Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_primary_blue_large);
            int padding = this.getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
            int color = ContextCompat.getColor(requireContext(), R.color.white);

            this.reportPresenceButton.setBackground(drawable);
            this.reportPresenceButton.setPadding(padding, padding, padding, padding);
            this.reportPresenceButton.setText(R.string.allunited_activities_enter_attendance_list);
            this.reportPresenceButton.setTextColor(color);
            this.reportPresenceButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttendants() {
        View attendantsViewGroup = this.requireView().findViewById(R.id.attendants_view_group);

        if (this.activity.isCurrentMembershipTrainer) {
            attendantsViewGroup.setVisibility(View.VISIBLE);

            TextView attendeesRegisteredTextView = this.requireView().findViewById(R.id.attendees_registered_text_view);
            // The header shows either a status label or a count. For example, 3 members registered
            // by the trainer out of 12 attendants formats the string resource with "3" and "12".
            // attendants must be a non-null array here.
            if (ActivitiesHelper.hasTrainerFilledIn(this.activity)) {
                attendeesRegisteredTextView.setText(R.string.allunited_activities_attendant_status);
            } else {
                String text = this.getString(
                        R.string.allunited_activities_attendees_registered,
                        String.valueOf(ActivitiesHelper.getRegisteredByTrainerCount(this.activity)),
                        String.valueOf(this.activity.attendants.length)
                );
                attendeesRegisteredTextView.setText(text);
            }

            // Pushes the current array into the adapter so a reload refreshes the list that
            // initAddentants set up.
            this.attendantsAdapter.setAttendants(this.activity.attendants);

        } else {
            attendantsViewGroup.setVisibility(View.GONE);

        }

        View editAttendanceListButton = this.requireView().findViewById(R.id.edit_attendance_list_button);
        // The button shows only when trainer registration is open and the list is filled in. This
        // is the opposite of the filled-in test that shows the enter button in
        // updateAttendanceCategoryTrainer, so while registration is open a trainer gets only one
        // of the two.
        if (this.activity.isTrainerRegistrationOpen && ActivitiesHelper.hasTrainerFilledIn(this.activity)) {
            editAttendanceListButton.setOnClickListener(new OnEditAttendanceListClickListener());
            editAttendanceListButton.setVisibility(View.VISIBLE);

        } else {
            editAttendanceListButton.setVisibility(View.GONE);
        }
    }

    private void updateDescription() {
        View descriptionTitleView = this.requireView().findViewById(R.id.description_title_text_view);
        TextView descriptionTextView = this.requireView().findViewById(R.id.description_text_view);

        if (TextUtils.isEmpty(activity.description)) {
            descriptionTitleView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTitleView.setVisibility(View.VISIBLE);

            TextViewHelper.setLinkifiedText(descriptionTextView, this.activity.description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateAdvertisement() {
        View advertisementViewGroup = this.requireView().findViewById(R.id.advertisement_view);
        // moduleId is checked for null first, so the helper is only asked about a real module.
        if (this.moduleId != null && AdvertisementHelper.hasAdvertisement(this.moduleId)) {
            advertisementViewGroup.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), advertisementViewGroup, this.moduleId);
        } else {
            advertisementViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shown through the child fragment manager so the editor belongs to this fragment. Its class
     * name serves as the tag.
     */
    private void openEditAttendanceList() {
        EnterAttendanceListFragment fragment = EnterAttendanceListFragment.newInstance(this.moduleId, this.activity);
        fragment.show(this.getChildFragmentManager(), fragment.getClass().getSimpleName());
    }


    /**
     * Hands the activity to the device calendar app as a prefilled insert. Nothing is stored until
     * the user saves it there.
     */
    private class OnSaveToCalendarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, activity.name)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, activity.location)
                    .putExtra(CalendarContract.Events.DESCRIPTION, activity.description);

            // The begin and end times are added only when present, so the calendar app falls back
            // to its own defaults for a missing one.
            if (activity.getBeginDate() != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, activity.getBeginDate().getMillis());
            }

            if (activity.getEndDate() != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, activity.getEndDate().getMillis());

                // The event is marked all-day only when both dates exist and the helper judges the
                // span to be a whole day. Otherwise the calendar uses the exact times given.
                if (activity.getBeginDate() != null && EventHelper.isAllDayLong(activity.getBeginDate(), activity.getEndDate())) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                }
            }

            startActivity(intent);
        }
    }

    /**
     * Chooses the screen at click time from the current activity: trainers get the attendance list
     * editor and players get the presence bottom sheet.
     */
    private class OnReportPresenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (activity.isCurrentMembershipTrainer) {
                EnterAttendanceListFragment fragment = EnterAttendanceListFragment.newInstance(moduleId, activity);
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            } else {
                ReportPresenceBottomSheet bottomSheet = new ReportPresenceBottomSheet(requireContext(), moduleId, activity);
                bottomSheet.show();
            }
        }
    }

    private class OnEditAttendanceListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            openEditAttendanceList();
        }
    }

    private class OnActivityFocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Only gaining focus matters. Losing focus, such as when a dialog opens, starts no
            // request.
            if (hasFocus) {
                this.loadActivity();
            }
        }

        private void loadActivity() {
            // The loading overlay stays visible until the response or the failure callback hides
            // it.
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            OnActivityLoadedListener onActivityLoadedListener = new OnActivityLoadedListener(getContext());

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onActivityLoadedListener, getContext());
            // Uses the id of the current activity, so each reload asks for the same activity
            // again.
            volleyFeedLoader.getAllUnitedActivity(moduleId, activity.id);
        }
    }

    private final class OnActivityLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity> {

        private OnActivityLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity response) {
            // The shared field is replaced before redrawing, so later clicks and reloads work on
            // the server's version.
            activity = response;

            updateView();

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Base handling runs first. The previously shown activity stays on screen and only the
            // overlay is hidden.
            super.onRequestFailed(statusCode, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
