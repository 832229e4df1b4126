/*
 * Shows a bottom sheet whose month tabs and pager cover MONTHS_COUNT months centred on the current
 * one, and reports a picked day through OnDayPickListener. The constructor finds the views, then
 * setupPager attaches an AdapterMonthPicker and a TabLayoutMediator and jumps to the current
 * month; this happens only when the context is a FragmentActivity. setSelectedWeek moves the pager
 * to the month containing a date. pickDay forwards a date to the listener if one is set.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class BottomSheetMonthPicker extends BottomSheetDialog {

    public static final int MONTHS_COUNT = 48;
    /**
     * With 48 months, position 24 is the current month, so the range runs from 24 months back to
     * 23 months ahead.
     */
    public static final int MONTHS_NOW_POSITION = MONTHS_COUNT / 2;

    private FragmentActivity fragmentActivity;
    private final String moduleId;
    private TabLayout tabMonths;
    private ViewPager2 pagerMonths;
    private DateTime selectedWeek;
    private OnDayPickListener onDayPickListener;
    private TextView buttonShowToday;

    public BottomSheetMonthPicker(Context context, String moduleId) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        // The content view is set first because the findViewById calls below need it.
        setContentView(R.layout.bottom_sheet_month_picker);

        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        }

        this.moduleId = moduleId;
        tabMonths = findViewById(R.id.tab_months);
        pagerMonths = findViewById(R.id.pager_months);
        buttonShowToday = findViewById(R.id.button_show_today);

        // setupPager must run after the views are found, since it and setSelectedWeek use
        // pagerMonths and tabMonths.
        setupPager();
        updateShowTodayButton();

        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public String getModuleId() {
        return moduleId;
    }

    public DateTime getSelectedWeek() {
        return selectedWeek;
    }

    public void setSelectedWeek(DateTime selectedWeek) {
        this.selectedWeek = selectedWeek;

        // Set correct tab.
        int position;
        if (selectedWeek != null) {
            DateTime now = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
            DateTime other = selectedWeek.withDayOfMonth(1).withTimeAtStartOfDay();
            // Both dates are cut to the first of the month at midnight so only the month
            // difference counts. For example, if now is March and the selected week is in May, the
            // position is 24 + 2 = 26.
            position = MONTHS_NOW_POSITION + Months.monthsBetween(now, other).getMonths();
        } else {
            position = BottomSheetMonthPicker.MONTHS_NOW_POSITION;
        }

        pagerMonths.setCurrentItem(position, false);
    }

    public void setOnDayPickListener(OnDayPickListener onDayPickListener) {
        this.onDayPickListener = onDayPickListener;
        updateShowTodayButton();
    }

    protected OnDayPickListener getOnDayPickListener() {
        return onDayPickListener;
    }

    protected void setupPager() {
        // Without an activity there is no adapter, so the pager stays empty and selectedWeek stays
        // null until it is set.
        if (fragmentActivity == null) return;

        AdapterMonthPicker monthsSlideAdapter = getMonthPickerAdapter(fragmentActivity);
        // A subclass that returns null from getMonthPickerAdapter also skips the pager setup.
        if (monthsSlideAdapter == null) return;

        pagerMonths.setAdapter(monthsSlideAdapter);

        new TabLayoutMediator(tabMonths, pagerMonths, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                DateTime now = DateTime.now();
                // Tab labels use the same offset from MONTHS_NOW_POSITION as AdapterMonthPicker,
                // so each tab names its page's month.
                DateTime tabDateTime = now.plusMonths(position - MONTHS_NOW_POSITION);

                // Use month name or month + year if different year.
                String monthYear;
                if (tabDateTime.getYear() == now.getYear()) {
                    monthYear = tabDateTime.toString("MMMM");
                } else {
                    monthYear = tabDateTime.toString("MMM yyyy");
                }

                // Capitalize.
                monthYear = monthYear.substring(0, 1).toUpperCase() + monthYear.substring(1);
                tab.setText(monthYear);

                // If current month, highlight.
                DateTime tabMonth = tabDateTime.withDayOfMonth(1).withTimeAtStartOfDay();
                DateTime todayMonth = now.withDayOfMonth(1).withTimeAtStartOfDay();
                // The current month's tab gets a custom red view in place of the default label.
                if (tabMonth.isEqual(todayMonth)) {
                    Context context = getContext();
                    TextView monthTitle = new TextView(context, null, R.style.Redesign2020_TextViewStyle);
                    monthTitle.setText(monthYear);
                    monthTitle.setTextColor(context.getResources().getColor(R.color.txtRed));
                    monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_headline));
                    monthTitle.setGravity(Gravity.CENTER);
                    monthTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    tab.setCustomView(monthTitle);
                }
            }
        }).attach();

        // Called after attach so the pager already has its pages when it jumps to the current
        // month.
        setSelectedWeek(DateTime.now());

        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        tabMonths.setBackgroundColor(primaryColor);

        // Also tints the text views inside the current month's tab view red.
        TabLayout.Tab selectedTab = tabMonths.getTabAt(MONTHS_NOW_POSITION);
        if (selectedTab != null) {
            TabLayout.TabView tabView = selectedTab.view;
            for (int i = 0; i < tabView.getChildCount(); i++) {
                View view = tabView.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(getContext().getResources().getColor(R.color.txtRed));
                }
            }
        }

        tabMonths.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    protected AdapterMonthPicker getMonthPickerAdapter(FragmentActivity fragmentActivity) {
        return new AdapterMonthPicker(fragmentActivity, moduleId, this);
    }

    private void updateShowTodayButton() {
        // Hidden by default and shown only once a listener is set, since without one a click would
        // have nowhere to send the day.
        buttonShowToday.setVisibility(View.GONE);

        if (onDayPickListener != null) {
            buttonShowToday.setVisibility(View.VISIBLE);
            buttonShowToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickDay(DateTime.now());
                    // After today is handed to the listener, the dialog's own back-press handling
                    // runs.
                    onBackPressed();
                }
            });
        }
    }

    public void pickDay(DateTime date) {
        if (onDayPickListener != null) {
            onDayPickListener.onPick(date);
        }
    }

    public void reselectSelectedTab() {
        // Selects whichever tab is already selected again.
        int selectedTabPosition = tabMonths.getSelectedTabPosition();
        TabLayout.Tab tabAt = tabMonths.getTabAt(selectedTabPosition);
        if (tabAt != null) tabAt.select();
    }

    public interface OnDayPickListener {
        void onPick(DateTime date);
    }
}
