/*
 * Supplies the ViewPager2 month pages of the shifts screen. Each position maps to a month offset
 * from FragmentShifts.MONTHS_START_POSITION. Every fragment it creates is recorded by position, so
 * containsItem and getFragment can look it up later. Item ids equal positions, which keeps the map
 * keys, the ids and the positions aligned.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.joda.time.DateTime;

public class AdapterShifts extends FragmentStateAdapter {
    private String moduleId;
    /**
     * Keyed by position, which is also the item id, so containsItem(itemId) and getFragment(pos)
     * read the same entries.
     */
    private LongSparseArray<Fragment> fragments = new LongSparseArray<>();
    private ShiftsCategory.Wrapper selectedCategory;

    public AdapterShifts(Fragment fragment, String moduleId, ShiftsCategory.Wrapper selectedCategory) {
        super(fragment);
        this.moduleId = moduleId;
        this.selectedCategory = selectedCategory;
    }

    @Override
    public Fragment createFragment(int position) {
        // Unlike the month picker, this keeps the current day of month. Joda clamps it where
        // needed, so on 31 January an offset of +1 gives 28 or 29 February.
        DateTime date = DateTime.now().plusMonths(position - FragmentShifts.MONTHS_START_POSITION);
        FragmentShiftsMonth fragment = FragmentShiftsMonth.newInstance(moduleId, date, selectedCategory);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public boolean containsItem(long itemId) {
        // Reports true only for positions whose fragment this adapter has already created.
        return (fragments.get(itemId) != null);
    }

    public Fragment getFragment(int pos) {
        return fragments.get(pos);
    }

    @Override
    public int getItemCount() {
        return FragmentShifts.MONTHS_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
