/*
 * Shows a tabbed pager of ladder league standings for one module, one tab per league titled with
 * its course. The pager is built empty first, then loadLadderLeagues fetches the leagues
 * asynchronously. The response listener replaces the shared ladderLeagues list and rebuilds the
 * tabs. The toolbar's matches item reads the same list to open the matches screen for the league
 * in the visible tab.
 */
package nl.alvinor.socie.module.allunited.ladderleagues;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.LadderLeague;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class LadderLeagueFragment extends ViewPagerFragment {
    /**
     * Shared between the toolbar listener and the tab builder. Its order defines the tab order, so
     * a tab position indexes the matching league.
     */
    private final List<LadderLeague> ladderLeagues = new ArrayList<>();

    private Module module;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // May be null. The toolbar title and the loading step check for that, and the tab builder
        // only dereferences it once leagues exist, which requires a loaded module.
        module = (Module) requireArguments().getSerializable("module");

        initToolbar();
        // At this point the list is still empty, so the pager starts with no tabs until the
        // response arrives.
        updateFragments();
        loadLadderLeagues();

        UtilAnalytics.logScreen(getContext(), "Ladder League", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.ladder_league_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_ladder_league_matches) {
                // Before the leagues arrive there is no tab to read a course code from. The click
                // is still consumed by returning true, but nothing happens.
                if (!ladderLeagues.isEmpty()) {
                    // The tabs are built in list order, so the current pager position is the index
                    // of the league whose standings are visible.
                    int position = getCurrentItem();

                    String coursecode = ladderLeagues.get(position).coursecode;

                    Bundle arguments = new Bundle();
                    arguments.putString("module_id", module.get_id());
                    arguments.putString("coursecode", coursecode);

                    NavigationHelper.navigate(getContext(), R.id.tennis_ladder_league_matches_fragment, arguments);
                }

                return true;
            }

            return false;
        });

        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void updateFragments() {
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> titles = new ArrayList<>();

        for (LadderLeague ladderLeague : this.ladderLeagues) {
            // Each standings page is keyed by the module id plus the league's course code. The tab
            // title uses the separate course field.
            Fragment fragment = FragmentTennisLadderLeagueStandings.newInstance(module.get_id(), ladderLeague.coursecode);
            fragments.add(fragment);
            titles.add(ladderLeague.course);
        }

        setFragments(fragments, titles);
    }

    private void loadLadderLeagues() {
        if (module != null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnLadderLeaguesLoadedListener(), getContext());
            volleyFeedLoader.getLadderLeagues(module.get_id());
        }
    }

    private class OnLadderLeaguesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<LadderLeague[]> {
        @Override
        public void onResponse(LadderLeague... response) {
            // The list is cleared before adding, so a repeated response replaces the tabs rather
            // than appending duplicates.
            ladderLeagues.clear();
            ladderLeagues.addAll(Arrays.asList(response));

            updateFragments();
        }
    }
}
