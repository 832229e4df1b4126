/*
 * Shows the events passed in the "events" argument, grouped under time headers by their
 * registration end date. onViewCreated finds the toolbar and list, sets them up, builds the
 * grouped list once and logs the screen. The adapter is rebound on resume and through a
 * window-focus observer, but the headers are not recomputed then. setupEvents keeps the events in
 * their given order and only inserts a header when the time bucket changes, while HeaderTextView
 * draws each header, in red for the "soon" bucket.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public final class ReportPresenceFragment extends Fragment {
    /**
     * A registration ending within 48 hours counts as soon, within 7 days as this week, otherwise
     * as later.
     */
    private static final int SOON_HOURS_FROM_NOW = 48;
    private static final int THIS_WEEK_DAYS_FROM_NOW = 7;

    /**
     * The adapter is created once per fragment instance and attached to the list each time the
     * view is set up.
     */
    private final ReportPresenceEventsAdapter adapter = new ReportPresenceEventsAdapter();

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    public ReportPresenceFragment() {
        super(R.layout.report_presence_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = requireView().findViewById(R.id.toolbar);
        recyclerView = requireView().findViewById(R.id.recycler_view);

        setupToolbar();
        setupRecyclerView();
        setupEvents();

        UtilAnalytics.logScreen(getContext(), "Calendar Registrations");

        // Passes the adapter's full redraw as the reload callback, which rebinds rows from the
        // same items.
        ViewHelper.addWindowFocusReloadObserver(view, adapter::notifyDataSetChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only rebinds the existing rows; the header grouping built in setupEvents stays as it was
        // when the view was created.
        adapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        ToolbarHelper.init(toolbar, getString(R.string.events_report_presence));
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        final int spacingDimensionResId = R.dimen.spacing_half;
        final int spacingDimension = getResources().getDimensionPixelSize(spacingDimensionResId);

        // Spacing is reported visible only when a layout type equals the next one.
        final SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext(), spacingDimension) {
            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                return layoutType == nextLayoutType;
            }
        };

        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setupEvents() {
        final List<Object> eventsWithHeaders = new ArrayList<>();

        String header = null;

        // Requires arguments holding a List of Event under "events"; requireArguments throws if
        // the fragment has no arguments.
        for (Event event : (List<Event>) requireArguments().getSerializable("events")) {
            // Events without a registration or an end date get no header of their own and fall
            // under the previous header, or under none if they come first.
            if (event.getRegistration() != null && event.getRegistration().getEndDate() != null) {
                final DateTime registrationEndDateTime = new DateTime(event.getRegistration().getEndDate());

                final String newHeader;

                // Example: an end 30 hours away is soon; 3 days away fails the 48-hour check but
                // passes the 7-day one, giving this week; 10 days away is later. Past end dates
                // are also before both limits and count as soon.
                if (registrationEndDateTime.isBefore(DateTime.now().plusHours(SOON_HOURS_FROM_NOW))) {
                    newHeader = getString(R.string.common_soon);
                } else if (registrationEndDateTime.isBefore(DateTime.now().plusDays(THIS_WEEK_DAYS_FROM_NOW))) {
                    newHeader = getString(R.string.common_this_week);
                } else {
                    newHeader = getString(R.string.common_later);
                }

                // A header is added only when the bucket differs from the previous one, so
                // unsorted input such as soon, later, soon yields three headers.
                if (!newHeader.equals(header)) {
                    eventsWithHeaders.add(newHeader);

                    header = newHeader;
                }
            }

            // Every event is added whether or not it got a header.
            eventsWithHeaders.add(event);
        }

        adapter.setItems(eventsWithHeaders);
    }

    /**
     * Header row that inflates header_text_view into itself and recolours its text to match the
     * bucket.
     */
    public static class HeaderTextView extends FrameLayout {
        private final TextView textView;

        public HeaderTextView(Context context) {
            this(context, null);
        }

        public HeaderTextView(Context context, AttributeSet attrs) {
            super(context, attrs);

            inflate(context, R.layout.header_text_view, this);

            textView = findViewById(R.id.text_view);
        }

        public void setText(CharSequence text) {
            textView.setText(text);

            final int color;

            // Recognises the soon bucket by comparing against its string resource, so only that
            // header is shown in red.
            if (text.equals(getResources().getString(R.string.common_soon))) {
                color = getResources().getColor(R.color.txtRed);
            } else {
                color = getResources().getColor(R.color.txtPrimary);
            }

            textView.setTextColor(color);
        }
    }
}
