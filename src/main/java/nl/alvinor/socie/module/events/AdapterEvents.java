/*
 * Supplies a ViewPager2 with one FragmentEventsWeek page per position, each for a week offset from
 * FragmentEvents.WEEKS_START_POSITION. Created pages are cached by position. Because getItemId
 * returns the position itself, containsItem and getFragment look up the same keys the cache uses.
 */
package nl.alvinor.socie.module.events;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.helper.DateHelper;

import org.joda.time.DateTime;

public class AdapterEvents extends FragmentStateAdapter {

    /**
     * Keyed by page position. Entries are never removed, so each position keeps the first fragment
     * built for it.
     */
    private final LongSparseArray<FragmentEventsWeek> fragments = new LongSparseArray<>();
    private final String moduleId;

    public AdapterEvents(Fragment fragment, String moduleId) {
        super(fragment);
        this.moduleId = moduleId;
    }

    @Override
    public int getItemCount() {
        return FragmentEvents.WEEKS_COUNT;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (fragments.get(position) == null) {
            // Two pages past WEEKS_START_POSITION gives today plus two weeks at midnight, which
            // DateHelper then turns into that week's first day for this module.
            DateTime selectedWeek = DateTime.now().plusWeeks(position - FragmentEvents.WEEKS_START_POSITION).withTimeAtStartOfDay();
            DateTime firstWeekDay = DateHelper.getFirstDayOfWeek(moduleId, selectedWeek);

            FragmentEventsWeek fragmentEventsWeek = FragmentEventsWeek.newInstance(moduleId, firstWeekDay.getMillis());
            fragments.put(position, fragmentEventsWeek);
        }

        return fragments.get(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        return fragments.get(itemId) != null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Goes through createFragment, so asking for a page that was never built builds and caches it.
     */
    public FragmentEventsWeek getFragment(int position) {
        Fragment fragment = createFragment(position);
        if (fragment instanceof FragmentEventsWeek) {
            return (FragmentEventsWeek) fragment;
        } else {
            return null;
        }
    }
}
