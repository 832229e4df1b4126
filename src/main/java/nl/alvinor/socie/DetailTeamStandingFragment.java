/*
 * Shows the standing of one pool of a team as a list with a column header. onViewCreated reads the
 * group and the selected pool index from the arguments, or navigates up when there is no group.
 * onResume looks up the team in DataController and, when the pool and its standing lines exist,
 * adds the header and sets AdapterTeamStandings. The header reuses the row layout, and any column
 * whose label the server leaves out is hidden.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.adapter.AdapterTeamStandings;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailTeamStandingFragment extends Fragment {
    private ListView listView;
    private View headerView;

    private AppendedGroup group;
    /**
     * Index into the team's pools, 0 when not given; an index past the end leaves the list empty.
     */
    private int poolSelected = 0;

    public DetailTeamStandingFragment() {
        super(R.layout.activity_detail_team_standing);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get group
        if (requireArguments().getSerializable("group") != null)
            group = (AppendedGroup) requireArguments().getSerializable("group");

        if (group != null) {
            poolSelected = requireArguments().getInt("poolSelected", 0);

            // Init toolbar
            ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.teams_standing));

            listView = view.findViewById(R.id.listView);

            UtilAnalytics.logScreen(getContext(), "Team Standing", "group_id", group._id);
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (group == null) {
            return;
        }

        // Load standing
        AllUnitedTeam mTeam = DataController.getInstance().getAllUnitedTeam(group._id);

        // Example: poolSelected 2 with two pools fails this check, so nothing is shown.
        if (mTeam != null && mTeam.pools != null && poolSelected < mTeam.pools.size()) {
            AllUnitedTeam.AllUnitedTeamPool pool = mTeam.pools.get(poolSelected);

            if (pool.standing != null && pool.standing.lines != null) {
                initHeader(pool.standing.header);
                listView.setAdapter(new AdapterTeamStandings(getContext(), pool.standing.lines, TeamHelper.hasMultipleHomeTeams(pool)));
            }
        }
    }

    /**
     * Shows the column names of the standing above its lines.
     */
    private void initHeader(AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingHeader header) {
        // A set headerView means the header is already in the list; onResume runs on every return,
        // and without this check each run would add another header.
        if (header == null || headerView != null) {
            return;
        }

        // The list is passed only for layout params and the view is not attached; addHeaderView
        // below attaches it.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_view_team_standing, listView, false);

        setHeaderText(R.id.tvPosition, header.position);
        setHeaderText(R.id.tvTeam, header.teamName);
        // Falls back to the matches label when totalMatches is null, just as the points column
        // falls back below.
        setHeaderText(R.id.tvPlayed, header.totalMatches != null ? header.totalMatches : header.matches);
        setHeaderText(R.id.tvWon, header.won);
        setHeaderText(R.id.tvDraw, header.draw);
        setHeaderText(R.id.tvLost, header.lost);
        setHeaderText(R.id.tvPenaltyPoints, header.penaltyPoints);
        setHeaderText(R.id.tvPoints, header.totalPoints != null ? header.totalPoints : header.points);
        // When both goal labels exist they are shown as "for/against"; otherwise the average label
        // fills that column.
        setHeaderText(R.id.tvGoals, header.goalsFor != null && header.goalsAgainst != null ? header.goalsFor + "/" + header.goalsAgainst : header.average);

        // Added as not selectable, so taps on the header do nothing.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * A null label hides that header column's view.
     */
    private void setHeaderText(int textViewId, String text) {
        TextView textView = headerView.findViewById(textViewId);
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
