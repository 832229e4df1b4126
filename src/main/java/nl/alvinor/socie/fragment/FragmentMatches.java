/*
 * Lists a module's upcoming or played team matches, chosen by a flag in the arguments. Matches are
 * fetched through VolleyFeedLoader, sorted by begin date, stored in DataController and then
 * filtered by preferences kept per membership: activity type, home or away, and favourite teams. A
 * header above the list shows the date of the first visible match and follows scrolling. A tap
 * stores the match in DataController and opens a detail dialog, and pull-to-refresh fetches the
 * list again.
 */
package nl.alvinor.socie.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogTeamMatch;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.ErrorMessage;

public class FragmentMatches extends Fragment implements VolleyFeedLoader.VolleyFeedListener<AllUnitedTeam.AllUnitedTeamMatch[]> {

    /**
     * Looked up from the id in the arguments; when it cannot be found the fragment shows a bare
     * layout.
     */
    private nl.alvinor.socie.model.Module module;
    /**
     * Defaults to true when the arguments lack the key.
     */
    private boolean isUpcoming;

    private List<AllUnitedTeam.AllUnitedTeamMatch> matches;
    private List<AllUnitedTeam.AllUnitedTeamMatch> filteredMatches;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView tvFirstChar;

    private LoadingViewHelper loadingViewHelper;

    public static FragmentMatches newInstance(String moduleId, boolean isUpcoming) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putBoolean("isUpcoming", isUpcoming);
        FragmentMatches fragment = new FragmentMatches();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
            isUpcoming = bundle.getBoolean("isUpcoming", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

        readBundle(getArguments());

        // Without a module no helper, listener or request is set up, so no response ever arrives.
        if (module == null) {
            return root;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), root, module);

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-requests the same feed; the spinner is stopped in onResponse or
                // requestFailed.
                loadMatches();
            }
        });

        tvFirstChar = root.findViewById(R.id.tvFirstChar);
        tvFirstChar.setVisibility(View.GONE);

        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes filteredMatches, the list the current adapter was built
                // from.
                onMatchClicked(filteredMatches.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the date of the first visible match stays on top of the list
                if (filteredMatches != null && firstVisibleItem < filteredMatches.size()) {
                    tvFirstChar.setText(DateHelper.getDateNoTime(getContext(), filteredMatches.get(firstVisibleItem).beginDate));
                }
            }
        });

        // The loading state stays until updateListView or requestFailed replaces it.
        loadingViewHelper.loading();
        loadMatches();

        return root;
    }

    /***********************************************************************************************
     * Http requests
     **********************************************************************************************/
    private void loadMatches() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        if (isUpcoming) {
            // The module id selects the feed, and the flag chooses upcoming or played matches.
            volleyFeedLoader.getUpcomingMatches(module.get_id());
        } else {
            volleyFeedLoader.getPlayedMatches(module.get_id());
        }
    }

    @Override
    public void onResponse(AllUnitedTeam.AllUnitedTeamMatch[] response) {
        // Copied into a new ArrayList that is then sorted in place.
        matches = new ArrayList<>(Arrays.asList(response));

        // sort on begin date: upcoming matches first to last, played matches last to first
        Collections.sort(matches, new Comparator<AllUnitedTeam.AllUnitedTeamMatch>() {
            @Override
            public int compare(AllUnitedTeam.AllUnitedTeamMatch left, AllUnitedTeam.AllUnitedTeamMatch right) {
                if (isUpcoming) {
                    // Ascending for upcoming, so the soonest match comes first; played matches use
                    // the reverse order, so the most recent comes first.
                    return left.beginDate.compareTo(right.beginDate);
                } else {
                    return right.beginDate.compareTo(left.beginDate);
                }
            }
        });

        // the filter dialog offers the activity types of the matches loaded
        if (isUpcoming) {
            // Stored in sorted, unfiltered form before the UI check, so the data is kept even when
            // the fragment is no longer shown.
            DataController.getInstance().setMatchesUpcoming(matches);
        } else {
            DataController.getInstance().setMatchesPlayed(matches);
        }

        // The response may arrive after the fragment is gone; only the UI work is skipped then.
        if (isFragmentUIActive()) {
            swipeRefreshLayout.setRefreshing(false);
            updateListView();
        }
    }

    @Override
    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
        requestFailed();
    }

    public void requestFailed() {
        if (isFragmentUIActive()) {
            swipeRefreshLayout.setRefreshing(false);
            loadingViewHelper.hide();
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /***********************************************************************************************
     * UI helper methods
     **********************************************************************************************/
    public void updateListView() {
        // Filter preferences are keyed by membership id, so nothing is shown until the membership
        // is known.
        if (!isFragmentUIActive() || matches == null || DataController.getInstance().getMeMembership() == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String membershipId = DataController.getInstance().getMeMembership().get_id();

        // Each key ends in the membership id, so every membership keeps its own filters; a missing
        // key defaults to showing everything.
        boolean showHome = prefs.getBoolean("matchesPlayedHome_" + membershipId, true);
        boolean showAway = prefs.getBoolean("matchesPlayedAway_" + membershipId, true);
        // With no favourite teams the team filter is ignored, even if the preference turns it off.
        boolean showAllTeams = DataController.getInstance().favoriteTeams.length == 0 || prefs.getBoolean("matchesTeams_" + membershipId, true);

        filteredMatches = new ArrayList<>();
        for (AllUnitedTeam.AllUnitedTeamMatch match : matches) {
            // Each activity code has its own key; an activity whose key is missing is shown.
            if (!prefs.getBoolean("matchesActivity_" + match.activityCode + "_" + membershipId, true)) {
                continue;
            }
            // A match that is neither home nor away always passes. A home match with showHome
            // false and isAwayTeam false is dropped.
            if (!((match.isHomeTeam && showHome) || (match.isAwayTeam && showAway) || (!match.isHomeTeam && !match.isAwayTeam))) {
                continue;
            }
            // With the team filter on, only matches of favourite groups remain.
            if (!showAllTeams && !TeamHelper.isFavoriteTeam(match.appendedGroup)) {
                continue;
            }
            filteredMatches.add(match);
        }

        // The sport type is shown only when more than one activity type exists.
        boolean showSportType = DataController.getInstance().getActivityTypes().size() > 1;
        // A new adapter is built on each pass, so the list always mirrors the current filters.
        listView.setAdapter(new AdapterTeamMatch(getContext(), filteredMatches, isUpcoming, showSportType));

        if (filteredMatches.size() == 0) {
            tvFirstChar.setVisibility(View.GONE);
            // An empty result shows the no-results message and hides the date header.
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.matches_empty_text);
        } else {
            tvFirstChar.setVisibility(View.VISIBLE);
            // Set here because onScroll may not fire until the user scrolls.
            tvFirstChar.setText(DateHelper.getDateNoTime(getContext(), filteredMatches.get(0).beginDate));
            loadingViewHelper.hide();
        }
    }

    /***********************************************************************************************
     * User interaction
     **********************************************************************************************/
    private void onMatchClicked(AllUnitedTeam.AllUnitedTeamMatch match) {
        // The match itself goes through DataController; the bundle carries only flags and the
        // group.
        DataController.getInstance().setTmpMatch(match);

        DialogTeamMatch dialog = new DialogTeamMatch();
        Bundle bundle = new Bundle();
        // Uses the same more-than-one-activity-type rule as the list adapter.
        bundle.putBoolean("showActivityType", DataController.getInstance().getActivityTypes().size() > 1);
        bundle.putBoolean("isUpcoming", isUpcoming);
        bundle.putSerializable("group", match.appendedGroup);
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), "DialogMatch");
    }

    /***********************************************************************************************
     * Other
     **********************************************************************************************/
    public boolean isFragmentUIActive() {
        // True only while attached and not being removed; checked before touching views from async
        // callbacks.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
