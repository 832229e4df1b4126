/*
 * Shows a module's events as a pager of weeks, with a tab strip that labels each week and a
 * toolbar action that opens a month picker bottom sheet. onViewCreated reads the module id first,
 * then builds the toolbar and the pager, and creates the picker last. The toolbar listener only
 * touches the picker when an item is tapped, so it exists by then. Page positions map to weeks
 * relative to now: WEEKS_START_POSITION is the current week, and each page step is one week. A day
 * picked in the sheet goes through setSelectedDate, which moves the pager and asks that week's
 * page fragment to scroll to the day.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.DateTime;
import org.joda.time.Weeks;

public class FragmentEvents extends Fragment {

    /**
     * 104 pages, covering roughly two years of weeks.
     */
    static public final int WEEKS_COUNT = 2 * 52;
    /**
     * Page 52 is the current week, which leaves about a year of pages on each side.
     */
    static public final int WEEKS_START_POSITION = WEEKS_COUNT / 2;

    private String moduleId;

    private AdapterEvents adapterEventsWeeks;
    private ViewPager2 pagerWeeks;
    private TabLayout tabWeeks;
    private BottomSheetMonthPicker bottomSheetMonthPicker;

    public FragmentEvents() {
        super(R.layout.fragment_events);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // moduleId must be set before initToolbar and setupWeeksPager, because both pass it on.
        readBundle(getArguments());

        tabWeeks = view.findViewById(R.id.tab_weeks);
        pagerWeeks = view.findViewById(R.id.pager_weeks);

        initToolbar();
        setupWeeksPager();

        // The picker is created after the toolbar listener is registered; the listener only
        // dereferences it on a click.
        bottomSheetMonthPicker = new BottomSheetMonthPicker(getContext(), moduleId);

        UtilAnalytics.logScreen(getContext(), "Calendar", null, null);
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_show_month_picker) {
                    if (!bottomSheetMonthPicker.isShowing()) {
                        // The sheet gets the week of the current page so it can highlight it. The
                        // pick listener is replaced on each open.
                        bottomSheetMonthPicker.setSelectedWeek(getSelectedWeek());
                        bottomSheetMonthPicker.setOnDayPickListener(new BottomSheetMonthPicker.OnDayPickListener() {
                            @Override
                            public void onPick(DateTime dateTime) {
                                setSelectedDate(dateTime);
                            }
                        });
                        bottomSheetMonthPicker.show();
                    }
                    // The click is consumed even when the sheet is already showing, so a second
                    // tap does nothing.
                    return true;
                }
                return false;
            }
        });
        ToolbarHelper.init(toolbar);

        // Set module title
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void setupWeeksPager() {
        adapterEventsWeeks = new AdapterEvents(this, moduleId);
        pagerWeeks.setAdapter(adapterEventsWeeks);

        TabLayoutMediator mediator = new TabLayoutMediator(tabWeeks, pagerWeeks, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Offset counts weeks from now, e.g. position 53 gives offset 1 and the "next
                // week" label with that week's number.
                int offset = position - WEEKS_START_POSITION;
                DateTime thisWeek = DateTime.now().plusWeeks(offset);
                int weekNumber = thisWeek.getWeekOfWeekyear();

                String text = "";
                if (offset == 0) {
                    text = getString(R.string.common_separate_round_brackets, getString(R.string.common_this_week), String.valueOf(weekNumber));
                } else if (offset == -1) {
                    text = getString(R.string.common_separate_round_brackets, getString(R.string.common_last_week), String.valueOf(weekNumber));
                } else if (offset == 1) {
                    text = getString(R.string.common_separate_round_brackets, getString(R.string.common_next_week), String.valueOf(weekNumber));
                } else {
                    // Weeks in another calendar year use the "w y" pattern so the label carries
                    // the year as well as the week number.
                    if (thisWeek.getYear() != DateTime.now().getYear()) {
                        text = getString(R.string.common_week_number, thisWeek.toString("w y"));
                    } else {
                        text = getString(R.string.common_week_number, String.valueOf(weekNumber));
                    }

                }

                tab.setText(text);
            }
        });
        mediator.attach();

        // Start on the current week
        pagerWeeks.setCurrentItem(WEEKS_START_POSITION, false);

        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        tabWeeks.setBackgroundColor(primaryColor);

        if (!ColorHelper.isDarkColor(primaryColor)) {
            int normalColor = getResources().getColor(R.color.txtSecondary);
            int selectedColor = getResources().getColor(R.color.txtPrimary);
            tabWeeks.setTabTextColors(normalColor, selectedColor);
        }

        // While the pager is at the start position this yields the current time. setSelectedWeek
        // then derives the index from the module's first weekday and selects the matching tab.
        long startWeek = getSelectedWeek().getMillis();
        if (startWeek > 0) {
            setSelectedWeek(new DateTime(startWeek));
        }

        ViewPagerHelper.lowerSwipeSensitivity(pagerWeeks);
    }

    public void setSelectedDate(DateTime day) {
        setSelectedWeek(day);

        // setSelectedWeek has already moved the pager, so this is the target page. getFragment can
        // return null when that page has not been created yet, and then no scroll happens.
        int weekIndex = pagerWeeks.getCurrentItem();
        FragmentEventsWeek fragment = adapterEventsWeeks.getFragment(weekIndex);
        if (fragment != null) {
            fragment.scrollToDate(day);
        }
    }

    private void setSelectedWeek(DateTime day) {
        // Both the day and today are aligned to the module's first weekday, so weeksBetween counts
        // whole weeks. For example, a day ten days after the start of this week gives offset 1 and
        // index 53.
        DateTime firstDay = DateHelper.getFirstDayOfWeek(moduleId, day);

        DateTime today = DateTime.now().withTimeAtStartOfDay();
        DateTime todayFirstDay = DateHelper.getFirstDayOfWeek(moduleId, today);
        int weekOffset = Weeks.weeksBetween(todayFirstDay, firstDay).getWeeks();

        int weekIndex = WEEKS_START_POSITION + weekOffset;
        int currentIndex = pagerWeeks.getCurrentItem();
        int distance = Math.abs(weekIndex - currentIndex);

        // Targets fewer than five pages away scroll smoothly; farther jumps are instant, which
        // avoids animating through many pages.
        pagerWeeks.setCurrentItem(weekIndex, distance < 5);
        // Selecting the tab keeps the tab strip in step with the pager.
        TabLayout.Tab tab = tabWeeks.getTabAt(weekIndex);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Returns the current moment shifted by whole weeks, not the start of that week, so the time
     * of day is now.
     */
    public DateTime getSelectedWeek() {
        int currentWeek = pagerWeeks.getCurrentItem();
        int weekOffset = currentWeek - WEEKS_START_POSITION;
        return DateTime.now().plusWeeks(weekOffset);
    }
}
