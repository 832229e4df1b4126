/*
 * Hosts a swipeable pager of child fragments, with a tab strip above it and a toolbar; the caller
 * supplies the pages and their tab titles through setFragments. onViewCreated finds the views,
 * styles the toolbar and tab strip, attaches the adapter and tab mediator, and then sizes the tab
 * strip. setFragments may run before or after that, because it only notifies the adapter and
 * updates the tabs once they exist. The page list and tab-name list are shared by the inner
 * adapter and tab strategy, which read them by position. getCurrentItem, setCurrentItem and
 * setUserInputEnabled use the pager directly, so they need the view to have been created.
 */
package nl.alvinor.socie.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewPagerHelper;

public class ViewPagerFragment extends Fragment {

    /**
     * Pages in display order; the adapter hands out these very instances instead of building new
     * ones, and the tab count follows this list's size.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles by position; this list may be shorter than fragments, and tabs past its end get
     * no text.
     */
    private final List<String> tabNames = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ViewPagerAdapter adapter;

    public ViewPagerFragment() {
        super(R.layout.view_pager_fragment);
    }

    /**
     * Lets a subclass supply its own layout, which still needs the tab_layout, view_pager and
     * toolbar ids read in onViewCreated.
     */
    public ViewPagerFragment(int resId) {
        super(resId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        // Order matters: both init methods below use the views found above, and updateTabLayout
        // runs last because it reads the item count of the adapter that initViewPager creates.
        initToolbar();
        initTabLayout();
        initViewPager();

        updateTabLayout();
    }

    /**
     * Looks the toolbar up on each call, so it works only while the fragment's view exists;
     * requireView throws otherwise.
     */
    protected void setToolbarTitle(CharSequence text) {
        final Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        toolbar.setTitle(text);
    }

    /**
     * Replaces both lists wholesale; before the view exists the adapter and tabLayout are null, so
     * only the lists change and onViewCreated later picks them up.
     */
    public void setFragments(Collection<Fragment> newFragments, Collection<String> newTabNames) {
        fragments.clear();
        fragments.addAll(newFragments);

        tabNames.clear();
        tabNames.addAll(newTabNames);

        if (adapter != null) {
            // Full refresh; getItemId and containsItem in the adapter let the pager tell which old
            // pages are still in the new list.
            adapter.notifyDataSetChanged();
        }

        updateTabLayout();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Jumps straight to the page without the smooth-scroll animation.
     */
    public void setCurrentItem(int currentItem) {
        viewPager.setCurrentItem(currentItem, false);
    }

    private void initToolbar() {
        final Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar);
    }

    /**
     * Paints the tab strip in the primary colour; only a light primary switches the text and
     * indicator to the app's text colours, so a dark primary keeps the colours set by the layout.
     */
    private void initTabLayout() {
        final Context context = getContext();
        final int primaryColor = ColorHelper.getPrimaryColor(context);

        tabLayout.setBackgroundColor(primaryColor);

        if (!ColorHelper.isDarkColor(primaryColor)) {
            final int textColorSecondary = ContextCompat.getColor(context, R.color.txtSecondary);
            final int textColorPrimary = ContextCompat.getColor(context, R.color.txtPrimary);
            // Unselected tabs use the secondary text colour and the selected tab the primary one.
            tabLayout.setTabTextColors(textColorSecondary, textColorPrimary);
            tabLayout.setSelectedTabIndicatorColor(textColorPrimary);
        }
    }

    private void initViewPager() {
        adapter = new ViewPagerAdapter(this);

        viewPager.setAdapter(adapter);

        // The mediator creates one tab per adapter item and labels it through the strategy below.
        new TabLayoutMediator(tabLayout, viewPager, new ViewPagerTabConfigurationStrategy()).attach();

        ViewPagerHelper.lowerSwipeSensitivity(viewPager);
    }

    /**
     * Tabs appear only for two or more pages: 0 or 1 hides them, 2 or 3 use fixed tabs, and 4 or
     * more scroll. For example, 5 fragments give a visible, scrollable strip.
     */
    @SuppressLint("WrongConstant")
    private void updateTabLayout() {
        if (tabLayout != null) {
            if (adapter == null || adapter.getItemCount() <= 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);

                if (adapter.getItemCount() > 3) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
            }
        }
    }

    public void setUserInputEnabled(boolean enabled) {
        viewPager.setUserInputEnabled(enabled);
    }

    /**
     * Serves the stored instances and identifies each page by its hashCode, which lets the pager
     * decide after setFragments which old pages are still present.
     */
    private final class ViewPagerAdapter extends FragmentStateAdapter {

        private ViewPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return fragments.get(position).hashCode();
        }

        /**
         * Linear scan of the current list that returns true when any fragment's hashCode equals
         * the given id.
         */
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

    private class ViewPagerTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {
        @Override
        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // Guards against there being fewer names than pages.
            if (position < tabNames.size()) {
                tab.setText(tabNames.get(position));
            } else {
                tab.setText(null);
            }
        }
    }

}
