/*
 * Screen of the reservation flow where the user picks a day, then a court and time within it. On
 * view creation it reads the module and any preselected players from its arguments, and wires the
 * toolbar to the surrounding reservation sheet. It then binds a tab strip to a day pager and
 * requests the available days from the server. When the days arrive, they become the pager's pages
 * and tab labels, and the loading animation is hidden. A failed request is handled as a response
 * with no days.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.widget.BottomSheetToolbar;

import org.joda.time.LocalDate;

public class CourtAndTimeFragment extends androidx.fragment.app.Fragment {

    private Module module;

    private View loadingAnimationView;
    private TennisDaysAdapter tennisDaysAdapter;
    private TabLayout datesTabLayout;

    public CourtAndTimeFragment() {
        super(R.layout.court_and_time_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Read before the views are built because initCourtsView passes it to the adapter.
            module = (Module) getArguments().getSerializable("module");
        }

        datesTabLayout = view.findViewById(R.id.dates_tab_layout);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // Order matters: the toolbar and pager use requireView and the fields found above, and the
        // pager must have its adapter before loaded days are handed to it.
        initToolbar();
        initCourtsView();
        loadTennisDays();
    }

    private void initToolbar() {
        NewReservationFragment newReservationFragment = getNewReservationFragment();

        BottomSheetToolbar bottomSheetToolbar = requireView().findViewById(R.id.toolbar);

        bottomSheetToolbar.setTitleText(R.string.tennis_court_reservation_court_and_time);

        bottomSheetToolbar.setLeftTypeface(ResourcesCompat.getFont(bottomSheetToolbar.getContext(), R.font.fontawesome_solid));
        bottomSheetToolbar.setLeftText(R.string.fa_chevron_left);
        // Back steps up inside the sheet's navigation graph; it does nothing when the sheet or its
        // controller cannot be found.
        bottomSheetToolbar.setLeftOnClickListener(v -> {
            if (newReservationFragment != null && newReservationFragment.getNavController() != null) {
                newReservationFragment.getNavController().navigateUp();
            }
        });

        bottomSheetToolbar.setRightTypeface(Typeface.DEFAULT);
        bottomSheetToolbar.setRightText(R.string.common_cancel);
        bottomSheetToolbar.setRightTextColor(getResources().getColor(R.color.txtPrimary));
        bottomSheetToolbar.setRightOnClickListener(v -> {
            if (newReservationFragment != null) {
                newReservationFragment.cancel();
            }
        });
    }

    private void initCourtsView() {
        tennisDaysAdapter = new TennisDaysAdapter(this, module);

        // get players
        if (getArguments() != null) {
            Serializable players = getArguments().getSerializable("players");

            // Players are accepted only as an ArrayList; any other Serializable is not passed to
            // the adapter.
            if (players instanceof ArrayList) {
                ArrayList<AppendedMembership> players_array_list = (ArrayList)players;
                tennisDaysAdapter.setPlayers(players_array_list);
            }
        }

        int unselectedTextColor = ContextCompat.getColor(requireContext(), R.color.txtSecondary);
        int selectedTextColor = ContextCompat.getColor(requireContext(), R.color.txtPrimary);
        datesTabLayout.setTabTextColors(unselectedTextColor, selectedTextColor);
        datesTabLayout.setSelectedTabIndicatorColor(selectedTextColor);

        ViewPager2 viewPager = requireView().findViewById(R.id.courts_view_pager);
        viewPager.setAdapter(tennisDaysAdapter);
        // Swiping is off, so days change only by tapping a tab.
        viewPager.setUserInputEnabled(false);

        ViewPagerHelper.lowerSwipeSensitivity(viewPager);

        // Tab titles come from the adapter per position, and the mediator refreshes them when the
        // adapter's data changes.
        new TabLayoutMediator(
                datesTabLayout,
                viewPager,
                (tab, position) -> tab.setText(tennisDaysAdapter.getTabName(getContext(), position))
        ).attach();
    }

    private void loadTennisDays() {
        new VolleyFeedLoader(new OnTennisDaysLoadedListener(), getContext()).getTennisDays();
    }

    /**
     * Each day contributes its begin date as a calendar date. One null day, or a day without a
     * begin date, abandons the whole update, leaving the adapter's dates and the tab mode as
     * before.
     */
    private void updateTennisDays(TennisDay... tennisDays) {
        Collection<LocalDate> dates = new ArrayList<>();

        for (TennisDay tennisDay : tennisDays) {
            if (tennisDay == null || tennisDay.getBeginDate() == null) {
                return;
            }

            dates.add(new LocalDate(tennisDay.getBeginDate()));
        }

        tennisDaysAdapter.setDates(dates);

        // More than three days do not fit side by side, so the tabs scroll: 7 days gives
        // scrollable, while 3 gives fixed. An empty array also gives fixed.
        if (tennisDays.length > 3) {
            datesTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            datesTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    @Nullable
    private NewReservationFragment getNewReservationFragment() {
        if (getParentFragment() != null) {
            Fragment fragment = getParentFragment().getParentFragment();
            if (fragment instanceof NewReservationFragment) {
                return (NewReservationFragment) fragment;
            }
        }

        return null;
    }

    private class OnTennisDaysLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisDay[]> {

        @Override
        public void onResponse(TennisDay... tennisDays) {
            updateTennisDays(tennisDays);
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int volleyCode, ErrorMessage errorMessage) {
            super.onRequestFailed(volleyCode, errorMessage);
            // Calls onResponse with no arguments, so the update runs on an empty array and the
            // loading animation is still hidden.
            this.onResponse();
        }
    }
}
