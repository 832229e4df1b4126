/*
 * Screen of the shifts module: a month-per-page pager with month tabs, a category filter and a
 * month picker in the toolbar. The arguments give the module id, which feeds the toolbar title,
 * the page adapter, the category widget and the pickers. One mutable category wrapper is shared by
 * the adapter, the category widget and the month picker, so all see the same filter. Pages are
 * counted relative to a middle start page that stands for the current month; getSelectedMonth and
 * setSelectedDate convert between page index and date with that offset.
 */
package nl.alvinor.socie.module.allunited_shifts;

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
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.events.BottomSheetMonthPicker;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class FragmentShifts extends Fragment {

    // total number of month pages; the pager starts in the middle
    public static final int MONTHS_COUNT = 48;
    /**
     * Page 24 of 48 is the current month, so the pager reaches 24 months back and 23 months ahead.
     */
    public static final int MONTHS_START_POSITION = MONTHS_COUNT / 2;

    private String moduleId;

    private BottomSheetMonthPicker bottomSheetMonthPicker;
    private AdapterShifts adapterShifts;
    private WidgetSelectCategory widgetSelectCategory;
    private ButtonSelectCategory selectShiftsCategoryButton;
    private TabLayout tabLayoutMonths;
    private ViewPager2 viewPagerShifts;
    /**
     * Handed to the adapter, the category widget and the month picker; the button label reads its
     * value.
     */
    private final ShiftsCategory.Wrapper selectedCategory = new ShiftsCategory.Wrapper();

    public FragmentShifts() {
        super(R.layout.fragment_shifts);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Has to run first, because every setup step below uses moduleId.
        readBundle(getArguments());

        selectShiftsCategoryButton = view.findViewById(R.id.button_select_shifts_category);
        tabLayoutMonths = view.findViewById(R.id.tablayout_months);
        viewPagerShifts = view.findViewById(R.id.viewpager_shifts);
        widgetSelectCategory = view.findViewById(R.id.widget_select_category);

        initToolbar();
        setupViewPagerShifts();
        setupWidgetSelectCategory();
        ViewPagerHelper.lowerSwipeSensitivity(viewPagerShifts);

        // Created after initToolbar, but the menu listener only runs on a click, so the isShowing
        // check always has an object; each menu click then replaces it with a shifts picker that
        // carries the current category.
        bottomSheetMonthPicker = new BottomSheetMonthPicker(getContext(), moduleId);

        selectShiftsCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectCategoryButtonPressed(selectShiftsCategoryButton);
            }
        });

        UtilAnalytics.logScreen(getContext(), "AllUnited Shifts", null, null);
    }

    private void initToolbar() {
        View view = requireView();

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_show_month_picker) {
                    // A picker that is already open is not replaced or shown again.
                    if (!bottomSheetMonthPicker.isShowing()) {
                        bottomSheetMonthPicker = new BottomSheetMonthPickerShifts(getContext(), moduleId, getSelectedCategory());
                        // Starts the picker at the month of the current pager page.
                        bottomSheetMonthPicker.setSelectedWeek(getSelectedMonth());
                        bottomSheetMonthPicker.setOnDayPickListener(new BottomSheetMonthPicker.OnDayPickListener() {
                            @Override
                            public void onPick(DateTime date) {
                                setSelectedDate(date);
                            }
                        });
                        bottomSheetMonthPicker.show();
                    }

                    return true;
                }
                return false;
            }
        });

        ToolbarHelper.init(toolbar);

        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void readBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            // The module id is read under the "module_id" key.
            moduleId = bundle.getString("module_id");
        }
    }

    private void setupViewPagerShifts() {

        // setup viewpager
        adapterShifts = new AdapterShifts(this, moduleId, selectedCategory);
        viewPagerShifts.setAdapter(adapterShifts);

        // the viewPagerShifts always starts in the center
        viewPagerShifts.setCurrentItem(MONTHS_START_POSITION, false);

        // setup tabs
        new TabLayoutMediator(tabLayoutMonths, viewPagerShifts, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Month tabs
                int monthDistance = position - MONTHS_START_POSITION;
                DateTime forDate = DateTime.now().plusMonths(monthDistance);
                String monthTabText;
                // Months outside the current year show a short month name with the year; months
                // within it show the full month name.
                if (forDate.getYear() != DateTime.now().getYear()) {
                    monthTabText = forDate.toString("MMM YYYY");
                } else {
                    monthTabText = forDate.toString("MMMM");
                }

                // Upper-cases the first letter, since the formatted month name can begin in lower
                // case depending on the locale.
                monthTabText = monthTabText.substring(0, 1).toUpperCase() + monthTabText.substring(1);
                tab.setText(monthTabText);
            }
        }).attach();

        // maybe change the text color
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        tabLayoutMonths.setBackgroundColor(primaryColor);

        // On a light primary background the tabs switch to the dark text colors, secondary for
        // unselected tabs and primary for the selected tab.
        if (!ColorHelper.isDarkColor(primaryColor)) {
            int txtSecondary = getResources().getColor(R.color.txtSecondary);
            int txtPrimary = getResources().getColor(R.color.txtPrimary);
            tabLayoutMonths.setTabTextColors(txtSecondary, txtPrimary);
        }
    }

    private void setupWidgetSelectCategory() {
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            widgetSelectCategory.updateContents(module, selectedCategory);
        }
    }

    public DateTime getSelectedMonth() {
        // Example: page 26 gives two months from today, keeping today's day of month and time.
        int relativeMonthIndex = viewPagerShifts.getCurrentItem() - MONTHS_START_POSITION;
        return DateTime.now().plusMonths(relativeMonthIndex);
    }

    public void setSelectedDate(DateTime date) {
        // Both dates are moved to the first of their month at midnight so days and time do not cut
        // the count; for example, on March 15 a picked date of February 28 gives -1, page 23,
        // where a direct count would give 0.
        int monthsDiff = Months.monthsBetween(DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay(), date.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths();
        int desiredIndex = MONTHS_START_POSITION + monthsDiff;
        viewPagerShifts.setCurrentItem(desiredIndex, false);
        // The tab is selected as well as the page, keeping the tab strip in step.
        TabLayout.Tab tab = tabLayoutMonths.getTabAt(desiredIndex);
        if (tab != null) {
            tab.select();
        }

        // Only a page fragment the adapter already has can scroll to the picked day.
        Fragment visibleFragment = adapterShifts.getFragment(desiredIndex);
        if (visibleFragment instanceof FragmentShiftsMonth) {
            FragmentShiftsMonth fragmentShifts = (FragmentShiftsMonth) visibleFragment;
            fragmentShifts.scrollToDate(date);
        }
    }

    public void onSelectCategoryButtonPressed(ButtonSelectCategory selectShiftsCategoryButton) {
        // The widget's visibility decides whether this press opens or closes the list.
        boolean categorySelectIsOpen = (widgetSelectCategory.getVisibility() == View.VISIBLE);
        if(categorySelectIsOpen){
            widgetSelectCategory.hide();
            // Closing leaves the category unchanged and turns the arrow back to closed.
            selectShiftsCategoryButton.updateContents(selectedCategory.value, false);
        }
        else{
            widgetSelectCategory.show();
            // The listener is set again on each opening.
            widgetSelectCategory.setOnCategorySelectListener(new WidgetSelectCategory.OnCategorySelectListener() {
                @Override
                public void onCategorySelect(ShiftsCategory category) {
                    // The label comes from the shared wrapper, not from the category argument, and
                    // the arrow is shown closed.
                    selectShiftsCategoryButton.updateContents(selectedCategory.value, false);

                    Fragment visibleFragment = adapterShifts.getFragment(viewPagerShifts.getCurrentItem());
                    if (visibleFragment instanceof FragmentShiftsMonth) {
                        FragmentShiftsMonth fragmentShifts = (FragmentShiftsMonth) visibleFragment;
                        // Only the visible month page is asked to refresh for the new category.
                        fragmentShifts.onSelectedCategoryUpdated();
                    }
                }
            });
            selectShiftsCategoryButton.updateContents(selectedCategory.value, true);
        }
    }

    /**
     * Returns the shared wrapper itself, so callers see later category changes.
     */
    public ShiftsCategory.Wrapper getSelectedCategory(){
        return selectedCategory;
    }
}
