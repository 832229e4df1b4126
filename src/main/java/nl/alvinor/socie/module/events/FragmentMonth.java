/*
 * Renders one month as a grid inside the month picker bottom sheet. A header row holds weekday
 * initials; each row after it starts with a week number followed by day cells. Cells for days
 * inside the month are WidgetMonthPickerDay views, stored in dayWidgets in date order, and
 * clicking one hands the date to the sheet and closes it. On every resume, events for the month
 * are fetched on a background thread, reduced to a set of calendar colours per day, and applied to
 * dayWidgets on the UI thread. setBottomSheet must be called before the view is created; otherwise
 * addWeeksAndDays adds no rows.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;

import org.joda.time.DateTime;

@SuppressWarnings("rawtypes")
public class FragmentMonth extends Fragment {

    private String moduleId;
    private DateTime month;

    private GridLayout gridMonthDays;
    private BottomSheetMonthPicker bottomSheet;
    /**
     * Index i holds day i+1 of the month, because widgets are added in date order and only for
     * days inside the month.
     */
    private final List<WidgetMonthPickerDay> dayWidgets = new ArrayList<>();
    /**
     * When true, the days of the sheet's selected week are drawn as selected. It is read only
     * while the grid is built.
     */
    private boolean highlightSelectedDays = true;

    public static FragmentMonth newInstance(String moduleId, long month) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putLong("month", month);

        FragmentMonth fragment = new FragmentMonth();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_month, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readBundle(getArguments());

        gridMonthDays = view.findViewById(R.id.grid_month_days);
        // Clearing this list stops widgets from a previous view from staying here and keeps
        // indices aligned with the day of the month.
        dayWidgets.clear();
        addDayOfWeek();
        addWeeksAndDays();
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
            long monthMillis = bundle.getLong("month");
            // Normalises to the first of the month at midnight, e.g. the 17th at 15:00 becomes the
            // 1st at 00:00, so that the month comparisons and the event range line up.
            month = new DateTime(monthMillis).withDayOfMonth(1).withTimeAtStartOfDay();
        }
    }

    public void setBottomSheet(BottomSheetMonthPicker bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    private TextView getGridTextView() {
        TextView textView = new TextView(getContext(), null, R.style.Redesign2020_TextViewStyle);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(getGridLayoutParams());
        return textView;
    }

    private GridLayout.LayoutParams getGridLayoutParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Weight 1 with a size of 0 makes every cell share the grid's width and height equally.
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        params.width = 0;
        params.height = 0;
        return params;
    }

    private void addDayOfWeek() {
        DateTime firstDayOfWeek;
        if (bottomSheet != null) {
            // With a sheet, the module's first weekday is used, which matches what addWeeksAndDays
            // uses so that the letters line up with the day columns.
            firstDayOfWeek = DateHelper.getFirstDayOfWeek(bottomSheet.getModuleId(), month);
        } else {
            firstDayOfWeek = DateHelper.getFirstDayOfWeek(month);
        }

        for (int column = 0; column < gridMonthDays.getColumnCount(); column++) {
            TextView textView = getGridTextView();
            textView.setTextColor(getResources().getColor(R.color.txtSecondary));
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            gridMonthDays.addView(textView);

            // Column 0 is the week-number column, so its header is "#". Column n shows the weekday
            // n-1 days after the first day of the week.
            if (column == 0) {
                textView.setText("#");
            } else {
                DateTime day = firstDayOfWeek.plusDays(column - 1);
                // Takes the first letter of the short weekday name, which depends on the locale.
                String letter = day.toString("E").substring(0, 1).toUpperCase();
                textView.setText(letter);
            }
        }
    }

    private void addWeeksAndDays() {
        // 'bottomSheet.getModuleId()' requires 'bottomSheet' to not be 'null'
        if (bottomSheet == null) {
            return;
        }

        Context context = getContext();
        String moduleId = bottomSheet.getModuleId();

        DateTime today = DateTime.now().withTimeAtStartOfDay();
        DateTime todayFirstDay = DateHelper.getFirstDayOfWeek(moduleId, today);

        DateTime selectedWeek = bottomSheet.getSelectedWeek();
        DateTime selectedFirstDay = DateHelper.getFirstDayOfWeek(moduleId, selectedWeek);

        // The grid begins at the first weekday of the week containing the 1st, which may fall in
        // the previous month.
        DateTime currentDay = DateHelper.getFirstDayOfWeek(moduleId, month);

        // Add weeks and days
        int weekCount = gridMonthDays.getRowCount() - 1;
        // One grid row is the weekday header, so the remaining rows are weeks.
        for (int week = 0; week < weekCount; week++) {
            // currentDay still holds the first day of this row here, so these flags test whether
            // the row is today's week or the sheet's selected week.
            boolean currentWeek = todayFirstDay.getMillis() <= currentDay.getMillis() && currentDay.getMillis() < todayFirstDay.plusDays(7).getMillis();
            boolean selectedWeekIsCurrentWeek = selectedFirstDay.getMillis() <= currentDay.getMillis() && currentDay.getMillis() < selectedFirstDay.plusDays(7).getMillis();

            for (int day = 0; day < gridMonthDays.getColumnCount(); day++) {
                // First column holds the week number, the others a day of this month or an empty view
                View view;
                // Column 0 shows a week number only while currentDay's month starts at or before
                // this month; a row that starts in the previous month qualifies.
                long currentTime = currentDay.withDayOfMonth(1).withTimeAtStartOfDay().getMillis();
                if (day == 0 && currentTime <= month.getMillis()) {
                    TextView weekNumber = getGridTextView();
                    view = weekNumber;

                    // The label is the week-of-year ("w") of the month's 1st advanced by the row
                    // index.
                    DateTime weekAfter = month.plusWeeks(week);
                    weekNumber.setTextColor(getResources().getColor(R.color.monthPickerWeekNumber));
                    weekNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                    weekNumber.setText(weekAfter.toString("w"));

                    if (selectedWeekIsCurrentWeek) {
                        weekNumber.setTextColor(getResources().getColor(R.color.txtPrimary));
                        weekNumber.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    }

                    // This is applied after the selected styling, so today's week is red even when
                    // it is also the selected week.
                    if (currentWeek) {
                        weekNumber.setTextColor(getResources().getColor(R.color.txtRed));
                    }
                } else {
                    // Days outside the month get an empty view but still advance currentDay, which
                    // keeps the columns aligned with weekdays.
                    if (currentDay.getYear() == month.getYear() && currentDay.getMonthOfYear() == month.getMonthOfYear()) {
                        WidgetMonthPickerDay widgetMonthPickerDay = new WidgetMonthPickerDay(context);
                        dayWidgets.add(widgetMonthPickerDay);
                        if (selectedWeekIsCurrentWeek && highlightSelectedDays) {
                            widgetMonthPickerDay.setSelected(true);
                        }
                        widgetMonthPickerDay.setDay(currentDay);
                        view = widgetMonthPickerDay;

                        // A final copy is needed because currentDay is reassigned as the loop
                        // advances.
                        final DateTime finalCurrentDay = currentDay;
                        widgetMonthPickerDay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (bottomSheet != null) {
                                    // The day is reported before the sheet is dismissed.
                                    bottomSheet.pickDay(finalCurrentDay);
                                    bottomSheet.dismiss();
                                }
                            }
                        });
                    } else {
                        view = new View(context);
                    }

                    // Only day columns advance the date; the week-number column does not.
                    currentDay = currentDay.plusDays(1);
                }

                view.setLayoutParams(getGridLayoutParams());
                gridMonthDays.addView(view);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadEvents();
    }

    /**
     * The request is started from a new thread each time the fragment resumes; results arrive
     * through the listener.
     */
    protected void loadEvents() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VolleyFeedLoader.VolleyFeedListener<Event[]> listener = new VolleyFeedLoader.VolleyFeedListener<Event[]>() {

                    @Override
                    public void onResponse(Event[] response) {
                        onEventsLoaded(response);
                    }

                    @Override
                    public void onRequestFailed(int httpCode, ErrorMessage errorMessage) {
                        ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                    }
                };
                VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                // Fetches from the 1st of this month to the 1st of the next month.
                loader.getEvents(moduleId, month, month.plusMonths(1));
            }
        });
        thread.start();
    }

    private void onEventsLoaded(Event[] events) {
        // The number of days in this month, e.g. 30 for a 30-day month, which sizes both lists.
        final int daysInMonth = month.dayOfMonth().getMaximumValue();

        final List<DateTime> days = new ArrayList<>();
        // Raw sets of colour ints: two events from the same calendar on one day leave a single
        // colour.
        final List<Set> daysWithColors = new ArrayList<>();

        for (int dayOfMonth = 0; dayOfMonth < daysInMonth; dayOfMonth++) {
            days.add(month.withDayOfMonth(dayOfMonth + 1).withTimeAtStartOfDay());
            daysWithColors.add(new HashSet());
        }

        for (Event event : events) {
            String calendarGuid = event.getPage_id();
            int eventColor = EventHelper.getCalendarColor(getContext(), calendarGuid);

            DateTime eventStart = new DateTime(event.getBeginDate());
            // An event with no end date that starts in this month marks only its start day, e.g. a
            // start on the 5th goes to index 4. All other events are tested against every day of
            // the month.
            if (event.getEndDate() == null && eventStart.getYear() == month.getYear() && eventStart.getMonthOfYear() == month.getMonthOfYear()) {
                int dayOfMonth = eventStart.getDayOfMonth() - 1;
                daysWithColors.get(dayOfMonth).add(eventColor);
            } else {
                DateTime eventEnd = new DateTime(event.getEndDate());
                for (int dayOfMonth = 0; dayOfMonth < daysInMonth; dayOfMonth++) {
                    if (EventHelper.isVisibleOnDate(eventStart, eventEnd, days.get(dayOfMonth))) {
                        daysWithColors.get(dayOfMonth).add(eventColor);
                    }
                }
            }
        }

        // If the fragment is detached there is no activity, and the computed colours are dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int dayOfMonth = 0; dayOfMonth < daysInMonth; dayOfMonth++) {
                        // Only indices present in both lists are applied; dayWidgets is empty when
                        // the grid was built without a sheet.
                        if (dayOfMonth < dayWidgets.size() || dayOfMonth < daysWithColors.size()) {
                            if (dayOfMonth < dayWidgets.size() && dayOfMonth < daysWithColors.size()) {
                                WidgetMonthPickerDay widget = dayWidgets.get(dayOfMonth);
                                widget.setColors(daysWithColors.get(dayOfMonth));
                            }
                        }
                    }
                }
            });
        }

        if (bottomSheet != null) {
            // After the colours are computed, the sheet is asked to reselect its current tab.
            bottomSheet.reselectSelectedTab();
        }
    }

    protected DateTime getMonth() {
        return month;
    }

    /**
     * dayOfMonth is a zero-based index, so 0 returns the widget for the 1st.
     */
    protected WidgetMonthPickerDay getDayWidget(int dayOfMonth) {
        return dayWidgets.get(dayOfMonth);
    }

    /**
     * Takes effect only if set before the view is created, because addWeeksAndDays is the only
     * reader.
     */
    public void setHighlightSelectedDays(boolean highlightSelectedDays) {
        this.highlightSelectedDays = highlightSelectedDays;
    }
}
