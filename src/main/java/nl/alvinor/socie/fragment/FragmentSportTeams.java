/*
 * Lists the teams from the arguments as they are, drawn by AdapterGroups;
 * FragmentSportFavoriteTeams extends it and filters them. A tap opens detail_team_fragment with
 * the team's appendedGroup under the key "group".
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

public class FragmentSportTeams extends FragmentSportList<TeamsModuleGroupsResponse> {

    public static FragmentSportTeams newInstance(String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        return withArguments(new FragmentSportTeams(), moduleId, teams);
    }

    @Override
    protected List<TeamsModuleGroupsResponse> getItems() {
        // Null teams become an empty list, so the base class shows its empty text instead of
        // failing on size().
        return teams == null ? new ArrayList<>() : teams;
    }

    @Override
    protected ListAdapter getAdapter(List<TeamsModuleGroupsResponse> items) {
        return new AdapterGroups(requireContext(), items);
    }

    @Override
    protected void onItemClicked(TeamsModuleGroupsResponse team) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", team.appendedGroup);
        NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, bundle);
    }
}
