/*
 * Lists the sport types that TeamHelper derives from the teams in the arguments, drawing each
 * String[] entry with AdapterSportTypes. A tap opens team_group_sport_type_fragment with the sport
 * type's name under "sportType" and the team list. FragmentSportGroups opens the same destination
 * with "teamGroup" and "activityCode" instead.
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

public class FragmentSportTypes extends FragmentSportList<String[]> {

    public static FragmentSportTypes newInstance(String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        return withArguments(new FragmentSportTypes(), moduleId, teams);
    }

    @Override
    protected List<String[]> getItems() {
        return TeamHelper.getSportTypes(teams);
    }

    @Override
    protected ListAdapter getAdapter(List<String[]> items) {
        // Shares AdapterSportTypes with FragmentSportGroups, whose items are also String[].
        return new AdapterSportTypes(requireContext(), items);
    }

    @Override
    protected void onItemClicked(String[] sportType) {
        // place 1 holds the sport type's name, which is what the teams' activity field holds
        Bundle bundle = new Bundle();
        bundle.putString("sportType", sportType[1]);
        bundle.putSerializable("teams", teams);
        NavigationHelper.navigate(getContext(), R.id.team_group_sport_type_fragment, bundle);
    }
}
