/*
 * Feeds a ViewPager2 from a list of ready-made fragments that setFragments replaces as a whole.
 * Item ids are the fragments' hash codes, so after notifyDataSetChanged containsItem tells the
 * state adapter which earlier fragments are still in the list.
 */
package nl.alvinor.socie.module.news;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArticlesAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public ArticlesAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void setFragments(Collection<Fragment> newFragments) {
        fragments.clear();
        fragments.addAll(newFragments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the stored instance itself rather than building a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the same hashCode that containsItem compares, so both methods must
        // stay in step.
        return fragments.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : fragments) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }

        return false;
    }
}
