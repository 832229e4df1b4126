/*
 * Shows a team module as two tabs once its teams arrive from the network. onViewCreated reads the
 * module id, sets the toolbar title, puts a single loading tab in place and starts the teams
 * request. OnTeamsLoadedListener stores the response in the shared teams list, then either builds
 * the real tabs at once or first requests favorite teams, whose listener builds them. The tabs are
 * a favorite-teams view and an all-teams view, and the kind of all-teams view depends on how many
 * sport types and teams the list holds.
 */
package nl.alvinor.socie.module.teams;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentSportFavoriteTeams;
import nl.alvinor.socie.fragment.FragmentSportGroups;
import nl.alvinor.socie.fragment.FragmentSportTeams;
import nl.alvinor.socie.fragment.FragmentSportTypes;
import nl.alvinor.socie.fragment.LoadingFragment;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.util.Util;

public class TeamsFragment extends ViewPagerFragment {
    /**
     * Team count above which a single-sport list is shown grouped; with exactly 20 teams the flat
     * list is still used.
     */
    private static final int SHOW_AS_SPORT_GROUPS_TEAM_SIZE = 20;

    /**
     * Set from the "module_id" argument and passed to the teams request and to every child
     * fragment.
     */
    private String moduleId;

     // Variables
    private final ArrayList<TeamsModuleGroupsResponse> teams = new ArrayList<>();

    //region Fragment life cycle
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moduleId = requireArguments().getString("module_id");
        initToolbar();
        // The loading tab is installed before the request starts, so the pager has content until
        // initFragments replaces it.
        initLoadingFragment();

        loadTeams();
    }

    //endregion

    //region Private Utils
    private void initToolbar() {
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            setToolbarTitle(module.getName());
        }
    }

    private void initLoadingFragment() {
        LoadingFragment loadingFragment = new LoadingFragment();

        Collection<Fragment> fragments = new ArrayList<>();
        fragments.add(loadingFragment);
        setFragments(fragments, Collections.emptyList());
    }

    private void initFragments() {
        // A response can arrive after the fragment is detached; without a context, getString would
        // fail, so no tabs are built.
        if (getContext() == null) {
            return;
        }

        FragmentSportFavoriteTeams fragmentSportFavoriteTeams = FragmentSportFavoriteTeams.newInstance(moduleId, teams);
        String favoriteTeamsTabTitle = getString(R.string.teams_my_team);

        Fragment sportFragment;
        // Several sport types take precedence over team count. For example, 30 teams across two
        // sports give FragmentSportTypes, 30 teams of one sport give FragmentSportGroups, and 20
        // teams of one sport give FragmentSportTeams.
        if (TeamHelper.getSportTypes(teams).size() > 1) {
            sportFragment = FragmentSportTypes.newInstance(moduleId, teams);
        } else if (teams.size() > SHOW_AS_SPORT_GROUPS_TEAM_SIZE) {
            sportFragment = FragmentSportGroups.newInstance(moduleId, teams);
        } else {
            sportFragment = FragmentSportTeams.newInstance(moduleId, teams);
        }
        String sportTabTitle = getString(R.string.teams_all);

        Collection<Fragment> fragments = new ArrayList<>();
        fragments.add(fragmentSportFavoriteTeams);
        fragments.add(sportFragment);

        Collection<String> fragmentTitles = new ArrayList<>();
        fragmentTitles.add(favoriteTeamsTabTitle);
        fragmentTitles.add(sportTabTitle);

        setFragments(fragments, fragmentTitles);
    }

    //endregion

    //region Load

    private void loadTeams() {
        // The listener is an inner class, so its response writes into this fragment's teams list
        // and calls back into initFragments.
        VolleyFeedLoader.SocieVolleyFeedListener<TeamsModuleGroupsResponse[]> responseListener = new OnTeamsLoadedListener(getContext());
        new VolleyFeedLoader(responseListener, getContext()).getTeams(moduleId);
    }

    //endregion

    //region Feed listeners
    private final class OnTeamsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TeamsModuleGroupsResponse[]> {

        private OnTeamsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(TeamsModuleGroupsResponse... response) {
            // Clearing first means a repeated response replaces the list instead of appending to
            // it.
            teams.clear();
            teams.addAll(Arrays.asList(response));
            // Favorite teams already held by DataController let the tabs be built without another
            // request.
            if (DataController.getInstance().favoriteTeams.length > 0) {
                initFragments();
            } else {
                // A favorite teams request is made only for a signed-in user with a membership
                // reference, in an app that Util.isAppTypeAllUnited accepts, and only when the
                // community account type is TRIAL, PLUS or PREMIUM in any letter case. When these
                // first checks pass but the account type does not match, no tabs are built here
                // and the loading tab remains.
                if (SocieAuthHandler.getInstance().hasRole("user")
                        && DataController.getInstance().getUserMembershipExternalReference() != null
                        && getContext() != null && Util.isAppTypeAllUnited(getContext())) {
                    Community community = DataController.getInstance().getCommunity();
                    if (community != null && community.getAccountType() != null && (community.getAccountType().equalsIgnoreCase("TRIAL") || community.getAccountType().equalsIgnoreCase("PLUS") || community.getAccountType().equalsIgnoreCase("PREMIUM")) ) {
                        VolleyFeedLoader.SocieVolleyFeedListener<FavoriteTeam[]> listener = new OnFavoriteTeamsLoadedListener(getContext());
                        new VolleyFeedLoader(listener, getContext()).getAllUnitedFavoriteTeams();
                    }
                } else {
                    // Users who do not meet the first conditions get the tabs straight away.
                    initFragments();
                }
            }
        }
    }

    private final class OnFavoriteTeamsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<FavoriteTeam[]> {
        private OnFavoriteTeamsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(FavoriteTeam... response) {
            // Builds the tabs once the favorite teams request has responded.
            initFragments();
        }
    }
    //endregion
}
