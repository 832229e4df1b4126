package nl.alvinor.socie.fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

public class FragmentSportFavoriteTeams extends FragmentSportTeams {

    public static FragmentSportFavoriteTeams newInstance(String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        return withArguments(new FragmentSportFavoriteTeams(), moduleId, teams);
    }

    @Override
    protected List<TeamsModuleGroupsResponse> getItems() {
        // favourites can change while the module is open (e.g. on a team's page), so filter on every resume
        return TeamHelper.getFavorites(teams);
    }

    @Override
    protected int getEmptyText() {
        return R.string.teams_my_teams_empty_text;
    }
}
