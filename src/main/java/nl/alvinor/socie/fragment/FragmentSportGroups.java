/*
 * Lists the team groups that TeamHelper derives from the teams in the arguments, drawing each
 * String[] entry with AdapterSportTypes. A tap opens the team_group_sport_type_fragment
 * destination with the group name, its activity code and the team list. FragmentSportTypes opens
 * the same destination with a sport type instead.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterSportTypes;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

public class FragmentSportGroups extends FragmentSportList<String[]> {

    public static FragmentSportGroups newInstance(String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        return withArguments(new FragmentSportGroups(), moduleId, teams);
    }

    @Override
    protected List<String[]> getItems() {
        return TeamHelper.getTeamGroups(teams);
    }

    @Override
    protected ListAdapter getAdapter(List<String[]> items) {
        return new AdapterSportTypes(requireContext(), items);
    }

    @Override
    protected void onItemClicked(String[] teamGroup) {
        // place 0 holds the activity code, place 1 the group name
        Bundle bundle = new Bundle();
        bundle.putString("teamGroup", teamGroup[1]);
        bundle.putString("activityCode", teamGroup[0]);
        // The whole team list is passed along, not only the teams of the tapped group.
        bundle.putSerializable("teams", teams);
        NavigationHelper.navigate(getContext(), R.id.team_group_sport_type_fragment, bundle);
    }
}
