/*
 * Shows a list of teams passed in the "teams" argument, in one of two modes chosen from the
 * arguments. A "teamGroup" plus "activityCode" lists only the teams of that group. A "sportType"
 * lists that sport's teams or, when the passed list holds 20 or more teams, the sport's group
 * names. onViewCreated stores the mode fields and wires the row clicks, and onResume rebuilds the
 * adapter from the arguments each time the fragment is shown. Tapping a team opens the team detail
 * screen, while tapping a group reopens this same fragment in teamGroup mode with the same team
 * list, so a sport drills down one level.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.adapter.AdapterTeamGroups;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class TeamGroupSportTypeFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHelper loadingViewHelper;
    private String activityCode;
    private String sportType;
    private String teamGroup;
    private ListView listView;
    /**
     * Rows currently shown when they are teams; the click listeners index into it by list
     * position, so its order must match the adapter's.
     */
    private List<TeamsModuleGroupsResponse> teams;
    /**
     * Stays null unless the sport-type view switched to group names; the sport-type click listener
     * uses that null check to decide whether a tapped row is a team or a group.
     */
    private List<TeamsModuleGroupsResponse> teamGroups;

    public TeamGroupSportTypeFragment() {
        super(R.layout.activity_listview);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(requireContext(), view, null);
        loadingViewHelper.hide();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off because the list is built only from the fragment
        // arguments, with nothing to reload.
        swipeRefreshLayout.setEnabled(false);

        // teamGroup wins when both keys are present; with neither key there is nothing to list, so
        // the screen navigates up.
        if (requireArguments().getString("teamGroup") != null) {
            teamGroup = requireArguments().getString("teamGroup");
            activityCode = requireArguments().getString("activityCode");

            listView = view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onTeamClicked(teams.get(position));
                }
            });

            ToolbarHelper.init(toolbar, teamGroup);
            UtilAnalytics.logScreen(getContext(), "Teams", null, null);
        } else if (requireArguments().getString("sportType") != null) {
            sportType = requireArguments().getString("sportType");

            listView = view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (teamGroups == null) {
                        onTeamClicked(teams.get(position));
                    } else {
                        onTeamGroupClicked(teamGroups.get(position));
                    }
                }
            });

            ToolbarHelper.init(toolbar, sportType);
            UtilAnalytics.logScreen(getContext(), "Team Groups", null, null);
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

    private void updateListView() {
        // The cast requires the "teams" argument to be an ArrayList, and the list is read again on
        // every resume rather than kept in a field.
        List<TeamsModuleGroupsResponse> teamList = (ArrayList<TeamsModuleGroupsResponse>) requireArguments().getSerializable("teams");

        if (teamGroup != null) {
            teams = TeamHelper.filter(teamList, activityCode, teamGroup);
            if (teams == null || teams.size() == 0) {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.teams_empty_text);
            } else {
                AdapterGroups adapterTeamGroupSportTypes = new AdapterGroups(getContext(), teams);
                listView.setAdapter(adapterTeamGroupSportTypes);
            }
        } else if (sportType != null) {
            teams = TeamHelper.filter(teamList, sportType);
            // The 20 threshold is tested on the whole passed list rather than on the filtered
            // teams: with 25 teams of which 3 match this sport, group names are shown.
            if (teamList.size() < 20) { //if there are fewer than 20 teams, just show all teams
                AdapterGroups adapterTeamGroupSportTypes = new AdapterGroups(getContext(), teams);
                listView.setAdapter(adapterTeamGroupSportTypes);
            } else {
                // Here teams still holds the filtered list, but the adapter shows teamGroups, and
                // the click listener follows teamGroups because it is now non-null.
                teamGroups = TeamHelper.getGroupNames(teamList, sportType);
                if (teamGroups == null || teamGroups.size() == 0) {
                    loadingViewHelper.noResults();
                    loadingViewHelper.setText(R.string.teams_empty_text);
                } else {
                    AdapterTeamGroups adapterTeamGroupSportTypes = new AdapterTeamGroups(getContext(), teamGroups, teamList);
                    listView.setAdapter(adapterTeamGroupSportTypes);
                }
            }
        }
    }

    private void onTeamClicked(TeamsModuleGroupsResponse teamsModuleGroupsResponse) {
        Bundle bundle = new Bundle();
        // The detail screen receives the row's appendedGroup object, not the row itself.
        bundle.putSerializable("group", teamsModuleGroupsResponse.appendedGroup);
        NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, bundle);
    }

    private void onTeamGroupClicked(TeamsModuleGroupsResponse teamsModuleGroupsResponse) {
        // The full unfiltered list is forwarded so the reopened fragment can filter it by the
        // chosen group name and activity code.
        Serializable teamList = requireArguments().getSerializable("teams");

        Bundle bundle = new Bundle();
        bundle.putString("teamGroup", teamsModuleGroupsResponse.displayGroupName);
        bundle.putString("activityCode", teamsModuleGroupsResponse.appendedGroup.activityCode);
        bundle.putSerializable("teams", teamList);

        NavigationHelper.navigate(getContext(), R.id.team_group_sport_type_fragment, bundle);
    }
}
