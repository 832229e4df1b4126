/*
 * Supplies the month picker's pager with one FragmentMonth per position. Each page is given the
 * first day of its month and the bottom sheet that owns it.
 */
package nl.alvinor.socie.module.events;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.joda.time.DateTime;

public class AdapterMonthPicker extends FragmentStateAdapter {

    private BottomSheetMonthPicker bottomSheet;
    private final String moduleId;

    public AdapterMonthPicker(@NonNull FragmentActivity fragmentActivity, String moduleId, BottomSheetMonthPicker bottomSheet) {
        super(fragmentActivity);
        this.moduleId = moduleId;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public int getItemCount() {
        return BottomSheetMonthPicker.MONTHS_COUNT;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position MONTHS_NOW_POSITION is the current month, and each step away adds or removes
        // one month. withDayOfMonth(1) keeps the current time of day rather than midnight.
        DateTime firstDayOfMonth = DateTime.now().withDayOfMonth(1).plusMonths(position - BottomSheetMonthPicker.MONTHS_NOW_POSITION);
        FragmentMonth fragmentMonth = FragmentMonth.newInstance(moduleId, firstDayOfMonth.getMillis());
        // Set right after newInstance so each page holds the sheet that created it.
        fragmentMonth.setBottomSheet(bottomSheet);
        return fragmentMonth;
    }

    public BottomSheetMonthPicker getBottomSheet() {
        return bottomSheet;
    }
}
