/*
 * One page of the week pager: it loads a module's events for the seven days from startOfWeek and
 * shows them grouped by day in a list widget. Loads happen when the view is created, on
 * pull-to-refresh and through a window-focus reload observer. Scroll requests are queued in
 * queuedScrollDate and retried after every load and on resume until the widget reports success, so
 * a request made before data arrives is kept.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class FragmentEventsWeek extends Fragment {

    private String moduleId;
    private DateTime startOfWeek;
    private DateTime queuedScrollDate;

    private WidgetEventsList widgetEventsList;

    /**
     * The module id and the week start in milliseconds travel as arguments and are read back in
     * readBundle when the view is created.
     */
    public static FragmentEventsWeek newInstance(String moduleId, long startOfWeek) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putLong("start_of_week", startOfWeek);

        FragmentEventsWeek fragment = new FragmentEventsWeek();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_events_week, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run before loadEvents, which dereferences startOfWeek.
        readBundle(getArguments());

        widgetEventsList = view.findViewById(R.id.widget_events_list);
        widgetEventsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvents();
            }
        });
        widgetEventsList.enableStickyHeader();
        loadEvents();
        setupShowCalendars();
        ViewHelper.addWindowFocusReloadObserver(view, this::loadEvents);
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
            // A missing key gives 0 from getLong, so startOfWeek falls back to the epoch.
            startOfWeek = new DateTime(bundle.getLong("start_of_week"));
        }
    }

    private void loadEvents() {
        // The range spans seven days from startOfWeek, keeping its time of day.
        DateTime endOfWeek = startOfWeek.plusDays(7);

        VolleyFeedLoader.VolleyFeedListener<Event[]> listener = new VolleyFeedLoader.VolleyFeedListener<Event[]>() {

            @Override
            public void onResponse(Event[] response) {
                onEventsLoaded(response);
            }

            @Override
            public void onRequestFailed(int httpCode, ErrorMessage errorMessage) {
                // On failure a toast is shown and the list keeps its previous contents.
                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        };
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getEvents(moduleId, startOfWeek, endOfWeek);
    }

    /**
     * Builds two parallel lists of equal length. For each of the seven days there is a header
     * entry, the date paired with null, followed by one entry per event visible that day. An event
     * spanning Monday and Tuesday therefore appears under both days.
     */
    public void onEventsLoaded(Event[] events) {
        ArrayList<DateTime> newDates = new ArrayList<>();
        ArrayList<Event> newEvents = new ArrayList<>();

        for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
            DateTime date = startOfWeek.plusDays(dayIndex);
            newDates.add(date);
            newEvents.add(null);

            // Null entries in the response are skipped.
            for (Event event : events) {
                if (event != null && isDisplayedOnDate(event.getBeginDate(), event.getEndDate(), date)) {
                    newDates.add(date);
                    newEvents.add(event);
                }
            }
        }

        widgetEventsList.updateContents(newDates, newEvents);

        // Rows now exist, so any queued scroll request is retried.
        scrollToDate();
    }

    /**
     * Events without a start date are never shown; a null end is passed to EventHelper as null.
     */
    public boolean isDisplayedOnDate(Date startDate, Date endDate, DateTime date) {
        if (startDate == null) {
            return false;
        }

        DateTime start = new DateTime(startDate);
        DateTime end = null;
        if (endDate != null) {
            end = new DateTime(endDate);
        }

        return EventHelper.isVisibleOnDate(start, end, date);
    }

    private void setupShowCalendars() {
        DataController dataController = DataController.getInstance();
        Module module = dataController.getModule(moduleId);

        if (module == null) {
            return;
        }

        List<KeyId> calendars = module.getPages();
        if (calendars != null) {
            // Calendar labels are turned on only when the module has more than one page. A null
            // list leaves the widget's setting unchanged.
            boolean showCalendars = calendars.size() > 1;
            widgetEventsList.setShowCalendars(showCalendars);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToDate();
    }

    public void scrollToDate(DateTime dateTime) {
        // The date is stored first, so if the scroll fails now it is retried after the next load
        // or on resume.
        queuedScrollDate = dateTime;
        scrollToDate();
    }

    void scrollToDate() {
        // isAdded guards calls made while the fragment is detached. The queue is cleared only when
        // the widget confirms the scroll.
        if (queuedScrollDate != null && isAdded()) {
            if (widgetEventsList.scrollToDate(queuedScrollDate)) {
                queuedScrollDate = null;
            }
        }
    }
}
