/*
 * Shows a two-tab pager for one module, with the team schedule first and the results second, both
 * backed by FragmentMatches. The toolbar's filter item opens a filter dialog that is wired to both
 * tabs, so one filter choice reaches both lists.
 */
package nl.alvinor.socie.module.allunited.matches;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogTeamMatchFilter;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class MatchesFragment extends ViewPagerFragment {
    private Module module;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module must be present here, because the tab setup below calls get_id on it
        // directly.
        module = (Module) requireArguments().getSerializable("module");

        Collection<Fragment> fragments = new ArrayList<>();
        // The boolean selects the kind of list: true for the schedule tab, false for the results
        // tab. These are added in the same order as the titles below.
        fragments.add(FragmentMatches.newInstance(module.get_id(), true));
        fragments.add(FragmentMatches.newInstance(module.get_id(), false));

        Collection<String> titles = new ArrayList<>();
        titles.add(getString(R.string.teams_schedule));
        titles.add(getString(R.string.common_results));

        setFragments(fragments, titles);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Matches", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.matches_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_filter) {
                    // Indexes 0 and 1 follow the order in which the fragments were added. Both
                    // casts rely on each tab being a FragmentMatches.
                    FragmentMatches fragmentTeamMatches = (FragmentMatches) getFragment(0);
                    FragmentMatches fragmentTeamResults = (FragmentMatches) getFragment(1);

                    DialogTeamMatchFilter dialogMatchFilter = new DialogTeamMatchFilter();
                    // Passing both fragments lets one dialog update the schedule and the results
                    // together.
                    dialogMatchFilter.setListeners(fragmentTeamMatches, fragmentTeamResults);

                    // The child fragment manager ties the dialog to this fragment rather than to
                    // the activity.
                    dialogMatchFilter.show(getChildFragmentManager(), "DialogMatchFilter");

                    return true;
                }

                return false;
            }
        });

        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }
}
