/*
 * Lists a tennis ladder league's matches for one course, identified by the "module_id" and
 * "coursecode" arguments, with upcoming matches first and played matches after. onResume takes the
 * standing from DataController when one is cached for the course and otherwise asks
 * VolleyFeedLoader for it, and pull-to-refresh always asks again. The loader is handed this
 * fragment. The public methods onLadderLeagueStandingResult and requestFailed are where a fetch
 * ends, and both stop the refresh spinner. A header label above the list follows the scroll
 * position and reads challenges or played depending on the first visible match.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterTennisLadderLeagueMatches;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class TennisLadderLeagueMatchesFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private Module module;
    private String coursecode;
    private LadderLeagueStanding ladderLeagueStanding;
    /**
     * Combined list backing the adapter; the scroll listener reads it only to check that there are
     * rows before asking the adapter for one.
     */
    private List<LadderLeagueStanding.LadderLeagueMatch> matches;
    private TextView tvFirstChar;

    public TennisLadderLeagueMatchesFragment() {
        super(R.layout.activity_tennis_ladder_league_matches);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.ladderleague_matches));

        // Both arguments are needed to find the module and the standing, so without either one the
        // screen navigates up.
        if (requireArguments().getString("module_id") == null || requireArguments().getString("coursecode") == null) {
            NavigationHelper.navigateUp(getContext());
        } else {
            String module_id = requireArguments().getString("module_id");
            module = DataController.getInstance().getModule(module_id);
            coursecode = requireArguments().getString("coursecode");

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadLadderLeagueStandings();
                }
            });

            tvFirstChar = view.findViewById(R.id.tvFirstChar);
            tvFirstChar.setBackgroundResource(R.drawable.bg_rounded_ladder_league);

            listView = view.findViewById(R.id.listView);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (matches != null && matches.size() > 0 && listView.getAdapter().getItem(firstVisibleItem) != null) {
                        // The top visible match decides the label: a challengeStatus equal,
                        // ignoring case, to "UITDAGING" shows the challenges label, and any other
                        // status shows the played label.
                        if (((LadderLeagueStanding.LadderLeagueMatch) listView.getAdapter().getItem(firstVisibleItem)).challengeStatus.equalsIgnoreCase("UITDAGING")) {
                            tvFirstChar.setText(R.string.ladderleague_challenges);
                        } else {
                            tvFirstChar.setText(R.string.ladderleague_played);
                        }
                    }
                }
            });

            UtilAnalytics.logScreen(getContext(), "Ladder League Matches", null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cached standing is shown without a network call; only a missing one triggers a fetch
        // here, while a swipe always fetches.
        ladderLeagueStanding = DataController.getInstance().getLadderLeagueStanding(coursecode);
        if (ladderLeagueStanding != null) {
            updateListView();
        } else {
            loadLadderLeagueStandings();
        }
    }

    private void loadLadderLeagueStandings() {
        // The spinner is turned on by hand so it also shows during the automatic first load, not
        // only after a swipe.
        swipeRefreshLayout.setRefreshing(true);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getLadderLeagueStanding(module.get_id(), coursecode);
    }

    public void onLadderLeagueStandingResult(LadderLeagueStanding ladderLeagueStanding) {
        swipeRefreshLayout.setRefreshing(false);

        // Replaces the standing for this screen, and the whole list is rebuilt from it.
        this.ladderLeagueStanding = ladderLeagueStanding;
        updateListView();
    }

    private void updateListView() {
        Comparator<LadderLeagueStanding.LadderLeagueMatch> comparator = new Comparator<LadderLeagueStanding.LadderLeagueMatch>() {
            @Override
            public int compare(LadderLeagueStanding.LadderLeagueMatch o1, LadderLeagueStanding.LadderLeagueMatch o2) {
                // Arguments are swapped to sort descending, so a match with a greater beginDate
                // sorts above one with a smaller beginDate.
                return o2.beginDate.compareTo(o1.beginDate);
            }
        };

        matches = new ArrayList<>();
        if (ladderLeagueStanding.matchesUpcoming != null) {
            // Sorting happens in place on the standing's own lists before they are copied into
            // matches; upcoming matches are added first so they sit above the played ones.
            Collections.sort(ladderLeagueStanding.matchesUpcoming, comparator);
            matches.addAll(new ArrayList<>(ladderLeagueStanding.matchesUpcoming));
        }
        if (ladderLeagueStanding.matchesPlayed != null) {
            Collections.sort(ladderLeagueStanding.matchesPlayed, comparator);
            matches.addAll(new ArrayList<>(ladderLeagueStanding.matchesPlayed));
        }

        if (matches.size() > 0) {
            tvFirstChar.setVisibility(View.VISIBLE);

            listView.setVisibility(View.VISIBLE);
            // The result can arrive after the fragment has lost its context, and in that case the
            // list keeps whatever adapter it had.
            if (getContext() != null) {
                AdapterTennisLadderLeagueMatches adapterTennisLadderLeagueMatches = new AdapterTennisLadderLeagueMatches(getContext(), coursecode, matches);
                listView.setAdapter(adapterTennisLadderLeagueMatches);
            }
        } else {
            // With no matches at all, both the header label and the list are hidden.
            tvFirstChar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stops the spinner and shows a toast; whatever list was already on screen stays.
     */
    public void requestFailed() {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }
}
