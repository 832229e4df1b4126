/*
 * Shows the signed-in member's events as one list grouped by day. On view creation it sets up the
 * toolbar, the list and the empty-state view, then calls loadEvents. The same method is also wired
 * to pull-to-refresh and to the window-focus reload helper. Each successful response goes through
 * onEventsLoaded, which turns the event array into the parallel date and event lists that
 * WidgetEventsList expects. A failed request only shows an error toast and leaves the list as it
 * was.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;

import org.joda.time.DateTime;

public class MyEventsFragment extends Fragment {

    private WidgetEventsList widgetEventsList;
    private NoResultsView noResultsView;

    public MyEventsFragment() {
        super(R.layout.my_events_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();
        widgetEventsList = requireView().findViewById(R.id.widget_events_list);
        // Registering the listener also turns on swipe-to-refresh, which WidgetEventsList keeps
        // disabled until then.
        widgetEventsList.setOnRefreshListener(this::loadEvents);
        widgetEventsList.enableStickyHeader();
        noResultsView = view.findViewById(R.id.no_results_view);
        initNoResultsView();

        UtilAnalytics.logScreen(requireContext(), "Member Events", null, null);

        ViewHelper.addWindowFocusReloadObserver(view, this::loadEvents);
        loadEvents();

    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        String title = getString(R.string.events_my_events);
        ToolbarHelper.init(toolbar, title);
    }

    private void initNoResultsView() {
        noResultsView.setIcon("FAS_F073");
        noResultsView.setText(R.string.events_no_events);
    }

    private void loadEvents() {
        VolleyFeedLoader.VolleyFeedListener<Event[]> listener = new VolleyFeedLoader.VolleyFeedListener<Event[]>() {
            @Override
            public void onResponse(Event[] response) {
                onEventsLoaded(response);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {

                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        };

        new VolleyFeedLoader(listener, getContext()).getMeEvents();
    }

    /**
     * Builds two lists of equal length with one entry per row: a day header row pairs that day's
     * midnight with null, and an event row pairs its begin time with the event. For events
     * beginning Mon 10:00, Mon 14:00 and Tue 09:00 the result is dates [Mon 00:00, Mon 10:00, Mon
     * 14:00, Tue 00:00, Tue 09:00] and events [null, e1, e2, null, e3].
     */
    private void onEventsLoaded(Event[] eventsArray) {
        List<DateTime> dateTimes = new ArrayList<>();
        List<Event> events = new ArrayList<>();

        // A null event marks a day header row
        for (Event event : eventsArray) {
            DateTime day = new DateTime(event.getBeginDate()).withTimeAtStartOfDay();
            // The first event always opens a header, and the check below then finds the same day
            // and adds no second one.
            if (dateTimes.size() == 0) {
                dateTimes.add(day);
                events.add(null);
            }
            DateTime lastDay = dateTimes.get(dateTimes.size() - 1);
            if (!day.withTimeAtStartOfDay().isEqual(lastDay.withTimeAtStartOfDay())) {
                dateTimes.add(day);
                events.add(null);
            }
            dateTimes.add(new DateTime(event.getBeginDate()));
            events.add(event);
        }

        widgetEventsList.updateContents(dateTimes, events);
        // An empty array leaves both lists empty, so the list shows no rows and the no-results
        // view appears.
        if (events.isEmpty()) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
    }
}
