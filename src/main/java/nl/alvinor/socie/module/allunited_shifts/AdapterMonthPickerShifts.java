/*
 * Builds the month pages of the shifts month picker, carrying the selected shift category into
 * each page. The page position is converted to a month offset from
 * BottomSheetMonthPicker.MONTHS_NOW_POSITION, which is the current month.
 */
package nl.alvinor.socie.module.allunited_shifts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.module.events.AdapterMonthPicker;
import nl.alvinor.socie.module.events.BottomSheetMonthPicker;

import org.joda.time.DateTime;

public class AdapterMonthPickerShifts extends AdapterMonthPicker {

    private final ShiftsCategory.Wrapper selectedCategory;
    private String moduleId;

    public AdapterMonthPickerShifts(FragmentActivity activity, String moduleId, BottomSheetMonthPicker bottomSheetMonthPicker, ShiftsCategory.Wrapper selectedCategory) {
        super(activity, moduleId, bottomSheetMonthPicker);
        this.moduleId = moduleId;
        this.selectedCategory = selectedCategory;
    }

    @Override
    public Fragment createFragment(int position) {
        // The date is moved to the first of the current month, then shifted by the distance from
        // the "now" position. For example, in mid-March, position MONTHS_NOW_POSITION + 2 gives 1
        // May at the current time of day.
        DateTime date = DateTime.now().withDayOfMonth(1).plusMonths(position - BottomSheetMonthPicker.MONTHS_NOW_POSITION);
        FragmentMonthPickerShifts fragment = FragmentMonthPickerShifts.newInstance(moduleId, date.getMillis(), selectedCategory);
        fragment.setBottomSheet(getBottomSheet());

        return fragment;
    }
}
