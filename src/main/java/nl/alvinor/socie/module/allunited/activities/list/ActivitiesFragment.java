/*
 * Shows a module's activities as a date-grouped list that is fetched in two-week windows and grows
 * in either direction as the user scrolls onto a loading row. onViewCreated reads the module
 * argument, builds the toolbar, the recycler view and the sticky header, and only then adds the
 * scroll listener and starts the first load, because those later steps use the adapter and
 * recycler view built earlier. startDate and endDate bound the range requested so far: the scroll
 * listener widens one of them before each page request, and that page's failure callback narrows
 * it back. Two flags keep a single page request per direction in progress at a time. When the
 * window regains focus, each visible activity that DataController reports as changed is fetched
 * again and replaced in the adapter.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.events.WidgetEventDayHeader;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.LocalDate;

public class ActivitiesFragment extends Fragment {

    private Module module;

    private View view;

    private RecyclerView recyclerView;

    private ActivitiesAdapter adapter;
    private ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener;

    /**
     * Lower bound of the requested range; the first load covers today up to two weeks later.
     */
    private LocalDate startDate = LocalDate.now();

    /**
     * Upper bound of the requested range, derived from startDate when the fragment is created.
     */
    private LocalDate endDate = startDate.plusWeeks(2);

    /**
     * Set while a page request for that end of the list is in progress, so later scroll events do
     * not start a second request for the same end.
     */
    private boolean isInsertingStartActivities;
    private boolean isInsertingEndActivities;

    public ActivitiesFragment() {
        super(R.layout.activities_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module's id is used by the adapter and by every load below.
        module = (Module) requireArguments().get("module");

        // Kept because initRecyclerView and the initial-load listener look up child views through
        // it.
        this.view = view;
        initToolbar();
        // Must run before initStickyHeader, which adds its decoration to the recyclerView assigned
        // here.
        initRecyclerView();
        initStickyHeader();
        recyclerView.addOnScrollListener(new OnActivitiesScrollListener());
        loadActivities();

        // Reload changed activities when the window regains focus; only available on API 18 and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            focusChangeListener = new OnFocusChangeListener();
            view.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        }

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_ACTIVITIES");
    }

    @Override
    public void onDestroyView() {
        // Skipped when the listener was never registered (older API) or the fragment has no
        // activity to reach the window through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && focusChangeListener != null && getActivity() != null) {
            // the view has left the window by now; the listener sits in the window's observer
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        }
        focusChangeListener = null;
        super.onDestroyView();
    }

    /**
     * Scans adapter positions in order and smooth-scrolls to the first date header dated today or
     * later, so on a list whose dates are all in the past nothing happens.
     */
    private void scrollToToday() {
        // Returns early because the smooth scroller needs a context, and the fragment may already
        // be detached.
        if (getContext() == null) {
            return;
        }

        LocalDate now = LocalDate.now();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int itemType = adapter.getItemViewType(i);
            if (itemType == ActivitiesAdapter.DATE_VIEW_TYPE) {
                LocalDate date = adapter.getDateForPosition(i);
                if (date.equals(now) || date.isAfter(now)) {
                    LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            // Places the header at the top of the list instead of just bringing it
                            // into view.
                            return SNAP_TO_START;
                        }
                    };
                    scroller.setTargetPosition(i);
                    //noinspection ConstantConditions
                    recyclerView.getLayoutManager().startSmoothScroll(scroller);
                    return;
                }
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }

        ImageView todayButton = requireView().findViewById(R.id.show_today_button);

        // A non-colour background keeps the black icon; a dark toolbar colour switches to the
        // white icon so it stays visible.
        boolean darkToolbar = false;
        if (toolbar.getBackground() instanceof ColorDrawable) {
            darkToolbar = ColorHelper.isDarkColor(((ColorDrawable) toolbar.getBackground()).getColor());
        }
        int drawableId = darkToolbar ? R.drawable.ic_calendar_today_white : R.drawable.ic_calendar_today_black;
        todayButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), drawableId));
        todayButton.setOnClickListener(new OnShowTodayClickListener());
        todayButton.setVisibility(View.VISIBLE);
    }

    private class OnShowTodayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            scrollToToday();
        }
    }

    private void initRecyclerView() {
        adapter = new ActivitiesAdapter(module.get_id());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        int spacingBetweenItems = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        // Spacing appears only between neighbours of the same layout type, e.g. between two
        // activities, but not between a date header and the activity below it.
        RecyclerView.ItemDecoration decoration = new SocieDividerDecoration(spacingBetweenItems) {
            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                return layoutType == nextLayoutType;
            }
        };

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(decoration);
    }

    private void initStickyHeader() {
        WidgetEventDayHeader header = new WidgetEventDayHeader(getContext());
        // The decoration is keyed to DATE_VIEW_TYPE; for each index it is given, the header shows
        // that position's date and is hidden when the adapter returns no date.
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader> headerUpdater = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader>() {

            @Override
            public void onUpdate(WidgetEventDayHeader header, int index) {
                LocalDate date = adapter.getDateForPosition(index);
                if (date != null) {
                    header.setDate(date.toDateTimeAtStartOfDay());
                    header.setVisibility(View.VISIBLE);
                } else {
                    header.setVisibility(View.GONE);
                }
            }
        };
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(header, headerUpdater, ActivitiesAdapter.DATE_VIEW_TYPE);
        recyclerView.addItemDecoration(headerItemDecoration);
    }

    /**
     * Fetches the whole current range startDate to endDate in one request, with
     * OnActivitiesLoadedListener filling the adapter.
     */
    private void loadActivities() {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> listener = new OnActivitiesLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getAllUnitedActivities(module.get_id(), startDate, endDate);
    }

    /**
     * Requests a single activity by id; the result replaces its entry through
     * OnActivityLoadedListener.
     */
    private void loadActivity(String activityId) {
        VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity> listener = new OnActivityLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getAllUnitedActivity(module.get_id(), activityId);
    }

    private final class OnActivitiesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> {

        private OnActivitiesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity... activities) {
            // An empty adapter before this response marks the first fill, the only case that jumps
            // to today.
            int previousItemCount = adapter.getItemCount();
            adapter.setActivities(activities);
            if (previousItemCount == 0) {
                scrollToToday();
            }

            // The loading animation is hidden on every response, including an empty one.
            view.findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
            updateNoResultsView(activities.length == 0);
        }

        private void updateNoResultsView(boolean isEmpty) {
            // The response can arrive after the view is destroyed, so no view lookup is attempted
            // then.
            if (getView() == null) {
                return;
            }

            NoResultsView noResultsView = requireView().findViewById(R.id.no_results_view);
            if (isEmpty) {
                noResultsView.setModule(module);
                noResultsView.setText(R.string.allunited_activities_empty_text);
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a page covering the two weeks before the list's current start and prepends it.
     */
    private final class OnStartActivitiesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> {

        private OnStartActivitiesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity... activities) {
            adapter.insertActivitiesStart(activities);
            // Clearing the flag lets the next scroll onto the top loading row request the next
            // earlier window.
            isInsertingStartActivities = false;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Undoes the step made in loadStartActivities, e.g. a start moved two weeks back
            // returns to its earlier value, so the next attempt requests the same window again.
            startDate = startDate.plusWeeks(2);
            isInsertingStartActivities = false;
        }
    }

    /**
     * Handles a page covering the two weeks after the list's current end and appends it.
     */
    private final class OnEndActivitiesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> {

        private OnEndActivitiesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity... activities) {
            adapter.insertActivitiesEnd(activities);
            isInsertingEndActivities = false;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Undoes the step made in loadEndActivities so the failed window is requested again on
            // the next attempt.
            endDate = endDate.minusWeeks(2);
            isInsertingEndActivities = false;
        }
    }

    private class OnActivitiesScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;

                // A page is requested only when position 0 is visible and is a loading row,
                // meaning the user reached the top of the loaded range.
                if (!isInsertingStartActivities) {
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition == 0 && recyclerView.getAdapter().getItemViewType(firstVisiblePosition) == ActivitiesAdapter.LOADING_VIEW_TYPE) {
                        loadStartActivities();
                    }
                }

                if (!isInsertingEndActivities) {
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Mirrors the top check: the last position must be visible and be a loading
                    // row.
                    if (lastVisiblePosition == recyclerView.getAdapter().getItemCount() - 1 && recyclerView.getAdapter().getItemViewType(lastVisiblePosition) == ActivitiesAdapter.LOADING_VIEW_TYPE) {
                        loadEndActivities();
                    }
                }
            }
        }

        private void loadStartActivities() {
            // The bound moves first so the request covers the new two-week window ending at the
            // old start, e.g. a start of today becomes two weeks ago and the request spans two
            // weeks ago to today.
            startDate = startDate.minusWeeks(2);
            VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> listener = new OnStartActivitiesLoadedListener(getContext());
            new VolleyFeedLoader(listener, getContext()).getAllUnitedActivities(module.get_id(), startDate, startDate.plusWeeks(2));
            // Set after the request is sent; a response or failure callback clears it again.
            isInsertingStartActivities = true;
        }

        private void loadEndActivities() {
            endDate = endDate.plusWeeks(2);
            VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> listener = new OnEndActivitiesLoadedListener(getContext());
            // The request spans from the old end to the new end, two weeks later.
            new VolleyFeedLoader(listener, getContext()).getAllUnitedActivities(module.get_id(), endDate.minusWeeks(2), endDate);
            isInsertingEndActivities = true;
        }
    }

    private class OnFocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Only regaining focus triggers a check, e.g. when returning from a detail screen;
            // losing focus does nothing.
            if (hasFocus) {
                reloadChangedActivities();
            }
        }

        private void reloadChangedActivities() {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;

                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                // Only the visible positions are checked; date headers and loading rows are
                // skipped by the type test below.
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof AllUnitedActivity) {
                        AllUnitedActivity activity = (AllUnitedActivity) item;
                        // The key is the module id joined directly to the activity id; a true
                        // result starts a reload of just that activity.
                        boolean requiresUpdate = DataController.getInstance().removeObjectIdToUpdate(module.get_id() + activity.id);
                        if (requiresUpdate) {
                            loadActivity(activity.id);
                        }
                    }
                }
            }
        }
    }

    private final class OnActivityLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity> {

        private OnActivityLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity activity) {
            // Swaps the refreshed activity into the adapter, leaving the loaded range and scroll
            // position unchanged.
            adapter.changeActivity(activity);
        }
    }
}
