/*
 * Scrollable event list with pull-to-refresh, a loading animation and optional sticky day headers.
 * Callers supply either two parallel lists, display dates and events (null meaning a day header
 * row), or a list of shifts. The three backing lists are created once and handed to
 * AdapterEventsList, so each update replaces their contents in place and notifies the adapter. The
 * sticky header reads displayDates directly to label the day and to decide whether it has events,
 * and scrollToDate searches the same list.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class WidgetEventsList extends FrameLayout {
    /**
     * These list objects are shared with the adapter for the view's lifetime; their contents are
     * replaced, not the references, so the adapter sees each update.
     */
    private List<DateTime> displayDates = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<AllUnitedShift> allUnitedShifts = new ArrayList<>();
    private AdapterEventsList adapterEvents;

    private RecyclerView recyclerEvents;
    private LottieAnimationView animationLoading;
    private SwipeRefreshLayout swipeRefreshEvents;

    public WidgetEventsList(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_events_list, this);

        swipeRefreshEvents = findViewById(R.id.swipe_refresh_events);
        recyclerEvents = findViewById(R.id.recycler_events);
        animationLoading = findViewById(R.id.animation_loading);

        // Refresh stays off until setOnRefreshListener supplies a handler.
        swipeRefreshEvents.setEnabled(false);

        setupRecyclerView();
    }

    public void updateContents(List<DateTime> displayDates, List<Event> events) {
        this.displayDates.clear();
        this.displayDates.addAll(displayDates);

        this.events.clear();
        this.events.addAll(events);

        adapterEvents.notifyDataSetChanged();
        // Every data update also ends the loading animation and any running refresh spinner.
        animationLoading.setVisibility(GONE);
        swipeRefreshEvents.setRefreshing(false);
    }

    public void updateAllUnitedShifts(List<DateTime> displayDates, List<AllUnitedShift> allUnitedShifts) {
        this.allUnitedShifts.clear();
        this.allUnitedShifts.addAll(allUnitedShifts);
        // Shifts replace events entirely: the event list is emptied while the shift list and the
        // dates are filled.
        updateContents(displayDates, Collections.<Event>emptyList());
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        swipeRefreshEvents.setOnRefreshListener(refreshListener);
        swipeRefreshEvents.setEnabled(true);
    }

    public void setShowCalendars(boolean showCalendars) {
        adapterEvents.setShowCalendars(showCalendars);
    }

    public void setModuleId(String moduleId) {
        adapterEvents.setModuleId(moduleId);
    }

    private void setupRecyclerView() {
        adapterEvents = new AdapterEventsList(displayDates, events, allUnitedShifts);
        recyclerEvents.setAdapter(adapterEvents);
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        recyclerEvents.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(spacing) {
            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {

                // No spacing is added before or after a row of layout type 2.
                return !(layoutType == 2 || nextLayoutType == 2);
            }
        };
        recyclerEvents.addItemDecoration(dividerItemDecoration);
    }

    public void enableStickyHeader() {
        enableStickyHeader(true);
    }

    /**
     * One WidgetEventDayHeader instance is reused for every sticky header, and onUpdate rebinds it
     * to the row at the given position.
     */
    public void enableStickyHeader(boolean checkNoEvents) {
        WidgetEventDayHeader widgetEventDayHeader = new WidgetEventDayHeader(getContext());
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader> onUpdateHeaderListener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader>() {
            @Override
            public void onUpdate(WidgetEventDayHeader headerView, int position) {
                if(position >= displayDates.size()) {
                    return;
                }

                DateTime displayDate = displayDates.get(position);
                headerView.setDate(displayDate);

                int count = 0;
                if(checkNoEvents) {
                    // Counts the rows at position-1, position and position+1 that fall on the same
                    // calendar day. A Tuesday header at 3 followed by a Tuesday event at 4 counts
                    // 2 and shows events; followed by a Wednesday row, it counts 1 and is marked
                    // as having none.
                    for (int i = position - 1; i <= position + 1; i++) {
                        if ((i >= 0 && i < displayDates.size()) && displayDates.get(i).toLocalDate().equals(displayDate.toLocalDate())) {
                            count++;
                        }
                    }
                    headerView.setNoEvents(count<2);
                }
                else {
                    headerView.setNoEvents(false);
                }
            }
        };
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(widgetEventDayHeader, onUpdateHeaderListener);
        recyclerEvents.addItemDecoration(headerItemDecoration);

        // Move the divider decoration so it comes after the sticky header decoration
        RecyclerView.ItemDecoration itemDecoration = recyclerEvents.getItemDecorationAt(0);
        recyclerEvents.removeItemDecoration(itemDecoration);
        recyclerEvents.addItemDecoration(itemDecoration);
    }

    /**
     * Finds the first row on the given day, smoothly scrolls so that row snaps to the top, and
     * returns true; with headers placed before their events, that row is the day header. Returns
     * false without scrolling when no row has that day.
     */
    public boolean scrollToDate(DateTime date) {
        for(int i = 0; i < displayDates.size(); i++) {
            if(displayDates.get(i).withTimeAtStartOfDay().isEqual(date.withTimeAtStartOfDay())) {
                if(getContext() != null) {
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()){
                        @Override protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(i);
                    RecyclerView.LayoutManager layoutManager = recyclerEvents.getLayoutManager();
                    if(layoutManager != null) {
                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
