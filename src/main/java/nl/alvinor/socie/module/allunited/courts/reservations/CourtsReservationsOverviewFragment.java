/*
 * Pages through tennis court availability, one day per page, on top of ViewPagerFragment. It first
 * shows a single loading page, then requests the list of tennis days. It replaces that page with
 * one TennisCourtsFragment per day, titled with the capitalized weekday. The new-reservation
 * button is shown only when at least one day came back. Each day page is told, after a short
 * delay, how much bottom space the button takes.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.LoadingFragment;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;

import org.joda.time.LocalDate;

public class CourtsReservationsOverviewFragment
        extends ViewPagerFragment {

    /**
     * Read from the "module" argument and forwarded to each day page and to the new-reservation
     * dialog. The button click dereferences it without a null check.
     */
    private Module module;
    private View newReservationButton;

    public CourtsReservationsOverviewFragment() {
        super(R.layout.courts_reservations_overview_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUserInputEnabled(false);

        if (getArguments() != null) {
            module = (Module) getArguments().getSerializable("module");
        }

        initToolbar();
        initNewReservationButton();
        initLoadingView();
        loadTennisDays();
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        toolbar.setTitle(getString(R.string.tennis_court_reservation_overview));
    }

    private void initNewReservationButton() {
        newReservationButton = requireView().findViewById(R.id.new_reservation_button);
        newReservationButton.setOnClickListener(v -> NewReservationFragment.newInstance(module.get_id())
                                                                           .show(getChildFragmentManager(), "NEW_RESERVATION"));
    }

    private void initLoadingView() {
        // Placeholder page with no titles until the days arrive; setFragments in updateTennisDays
        // replaces it.
        setFragments(Collections.singletonList(new LoadingFragment()), Collections.emptyList());
    }

    private void loadTennisDays() {
        new VolleyFeedLoader(new OnTennisDaysLoadedListener(), getContext()).getTennisDays();
    }

    private void updateTennisDays(TennisDay... tennisDays) {
        Context context = getContext();
        // The reply can arrive after the fragment has detached, when there is no context for
        // titles; then the pages are left as they are.
        if (context == null) {
            return;
        }

        Collection<Fragment> tennisCourtsFragments = new ArrayList<>();
        Collection<String> tennisCourtsFragmentTitles = new ArrayList<>();

        for (TennisDay tennisDay : tennisDays) {
            // A null day or begin date ends the whole update before setFragments, so the loading
            // page stays even if other days were valid.
            if (tennisDay == null || tennisDay.getBeginDate() == null) {
                return;
            }
            // The begin date becomes the page's "date" argument and the source of its tab title.
            LocalDate localDate = new LocalDate(tennisDay.getBeginDate());

            Bundle arguments = new Bundle();
            arguments.putSerializable("module", module);
            arguments.putSerializable("date", localDate);

            TennisCourtsFragment fragment = new TennisCourtsFragment();
            fragment.setArguments(arguments);
            // Delayed by 100 ms so the button has been measured. Each page gets the space value
            // computed at the moment its own callback runs.
            newReservationButton.postDelayed(() -> fragment.setDividerDecorationLastItemBottomSpace(getNewReservationButtonSpace()), 100);

            String titleText = String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(context, localDate)));

            tennisCourtsFragments.add(fragment);
            tennisCourtsFragmentTitles.add(titleText);
        }

        setFragments(tennisCourtsFragments, tennisCourtsFragmentTitles);
    }

    /**
     * Height plus twice the bottom margin, using a margin of 0 when the params carry none. A 48 px
     * button with a 12 px margin gives 72 px, and before layout only the margin part counts.
     */
    private int getNewReservationButtonSpace() {
        int verticalMargin;
        if (newReservationButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) newReservationButton.getLayoutParams();
            verticalMargin = layoutParams.bottomMargin;
        } else {
            verticalMargin = 0;
        }
        return newReservationButton.getHeight() + (verticalMargin << 1);
    }

    private class OnTennisDaysLoadedListener
            extends VolleyFeedLoader.SocieVolleyFeedListener<TennisDay[]> {

        @Override
        public void onResponse(TennisDay... tennisDays) {
            updateTennisDays(tennisDays);
            // An empty array, as passed on failure, leaves a pager with no pages and hides the
            // button.
            if (tennisDays.length > 0) {
                newReservationButton.setVisibility(View.VISIBLE);
            } else {
                newReservationButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            // Failure reuses the success path with no days.
            onResponse();
        }
    }
}
