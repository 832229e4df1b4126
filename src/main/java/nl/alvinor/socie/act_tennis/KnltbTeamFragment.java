/*
 * Shows one tennis team as a coloured header plus three tabs: standings, program and results. Each
 * tab's list is taken from the DataController cache, or requested through the VolleyFeedLoader
 * built with this fragment when the cache has none. The public on…Result methods take the loaded
 * lists, keep them in fields and hand them to the matching FragmentKnltbListView tab. The team id
 * comes from the "teamId" argument, and without it the screen navigates up. Favourite state is
 * fetched again on each resume and toggled with two toolbar star items, whose visibility follows
 * favorite_id.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.util.UtilAnalytics;

public class KnltbTeamFragment extends Fragment {

    /**
     * Read from the "teamId" argument. It is also the value stored as a favourite under the key
     * "knltbTeamId", and it is passed to every tab list.
     */
    private String knltbTeamId;
    private Toolbar toolbar;
    private VolleyFeedLoader volleyFeedLoader;

    private KnltbTeam knltbTeam;
    /**
     * Id of this team's favourite record. It is set by onFavoritesResult or onSetFavoriteResult,
     * cleared by onDeleteFavoriteResult, and sent to deleteFavorite when the filled star is
     * tapped.
     */
    private String favorite_id;
    /**
     * The lists last shown in the three tabs, from the cache or from the result callbacks.
     */
    private List<KnltbTeamStanding> knltbTeamStandings;
    private List<KnltbTeamProgram> knltbTeamProgram;
    private List<KnltbTeamMatch> knltbTeamMatchResults;

    /**
     * Created in onViewCreated and added to the adapter in this order, so tab 0 is standings, tab
     * 1 is program and tab 2 is results.
     */
    private FragmentKnltbListView fragmentKnltbListViewStandings;
    private FragmentKnltbListView fragmentKnltbListViewProgram;
    private FragmentKnltbListView fragmentKnltbListViewMatches;

    /**
     * Fragment's default onCreateView inflates the layout passed here.
     */
    public KnltbTeamFragment() {
        super(R.layout.activity_knltb_team);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        String title = getString(R.string.common_team);
        ToolbarHelper.init(toolbar, title);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_star:
                        // The tapped star is hidden at once and not yet replaced, so it cannot be
                        // tapped again while the request runs. onDeleteFavoriteResult later shows
                        // the empty star.
                        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
                        new VolleyFeedLoader(KnltbTeamFragment.this, getContext()).deleteFavorite(favorite_id);
                        return true;
                    case R.id.action_star_empty:
                        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
                        // The key "knltbTeamId" must match the key that onResume queries with, or
                        // the star state would not be found again.
                        new VolleyFeedLoader(KnltbTeamFragment.this, getContext()).setFavorite("knltbTeamId", knltbTeamId);
                        return true;
                }
                // Items other than the two stars return false, so this listener does not consume
                // them.
                return false;
            }
        });

        // requireView() works inside initHeader because onViewCreated runs after the fragment's
        // view has been set.
        initHeader();

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps both other tabs alive beside the visible one, so
        // all three list fragments stay in place while switching.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Tab text is white on a dark default primary colour and txtPrimary otherwise.
        int color;
        int darkPrimary = ColorHelper.getDefaultPrimaryColor(getContext());
        if (ColorHelper.isDarkColor(darkPrimary)) {
            color = ContextCompat.getColor(requireContext(), R.color.white);
        } else {
            color = ContextCompat.getColor(requireContext(), R.color.txtPrimary);
        }

        // Unselected tabs get the chosen colour at alpha 148 out of 255 (about 58% opaque). The
        // selected tab and the indicator use it fully opaque.
        tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(color, 148), color);
        tabLayout.setSelectedTabIndicatorColor(color);

        fragmentKnltbListViewStandings = FragmentKnltbListView.newInstance();
        fragmentKnltbListViewProgram = FragmentKnltbListView.newInstance();
        fragmentKnltbListViewMatches = FragmentKnltbListView.newInstance();

        adapter.addFragment(fragmentKnltbListViewStandings, getString(R.string.tennis_knltb_standings));
        adapter.addFragment(fragmentKnltbListViewProgram, getString(R.string.tennis_knltb_program));
        adapter.addFragment(fragmentKnltbListViewMatches, getString(R.string.common_results));

        // Setting the adapter again after the three addFragment calls makes the pager, and the
        // TabLayout linked to it, pick up all three pages and their titles.
        viewPager.setAdapter(adapter);
        // Kept in a field because initView reuses this loader for its three list requests.
        volleyFeedLoader = new VolleyFeedLoader(this,getContext());

        if (getArguments() != null) {
            knltbTeamId = requireArguments().getString("teamId");
        }
        if (knltbTeamId != null) {
            //get team from cache else request it from server
            knltbTeam = DataController.getInstance().getKnltbTeam(knltbTeamId);
            // Cache miss: the team is requested by id. onKnltbTeamsResult then fills the header
            // and the tabs.
            if (knltbTeam == null) {
                volleyFeedLoader.getKnltbTeams(knltbTeamId, null);
            } else {
                // Cache hit: initView runs 50 ms later on a Timer thread and is posted back to the
                // UI thread. The activity and view are checked again because the fragment may have
                // been detached, or its view destroyed, in the meantime.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FragmentActivity activity = KnltbTeamFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    initView();
                                }
                            }
                        });
                    }
                }, 50);
            }
        } else {
            // With no team id the screen navigates up, but the lines below still run; knltbTeam is
            // null then.
            NavigationHelper.navigateUp(getContext());
        }
        // Here knltbTeam is either the cached team or null. When it is null, tvViewClub and
        // tvViewTeam are hidden until onKnltbTeamsResult calls this again.
        updateKnltbTeamViews();
        UtilAnalytics.logScreen(getContext(), "KNLTB Team", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the star state is read afresh each time the screen returns. The
        // answer is handled by onFavoritesResult.
        new VolleyFeedLoader(this,getContext()).getFavorites("knltbTeamId",knltbTeamId);
    }

    /**
     * Paints the header with the primary colour. When that colour is light, the icon and the four
     * header texts switch to txtPrimary so they stay readable on it.
     */
    private void initHeader() {
        RelativeLayout relativeLayout = requireView().findViewById(R.id.rlHeader);
        int color = ColorHelper.getPrimaryColor(getContext());
        relativeLayout.setBackgroundColor(color);

        TextView textView = requireView().findViewById(R.id.tvIcon);
        FontAwesomeHelper.getInstance(getContext()).setIconFa(textView, "FAS_f0c0");
        requireView().findViewById(R.id.tabLayout).setBackground(null);

        //set correct text color
        if (!ColorHelper.isDarkColor(color)) {
            textView.setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvViewTeam)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvLeague)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvCompetition)).setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }

    /**
     * Returns early once the view is gone. Only the first team in the list is used. A null or
     * empty list shows "not found" and stops all three tabs' loading state, since no list requests
     * were made for them.
     */
    public void onKnltbTeamsResult(List<KnltbTeam> knltbTeams) {
        if (getView() == null) {
            return;
        }
        if (knltbTeams != null && knltbTeams.size() > 0) {
            knltbTeam = knltbTeams.get(0);
            // Made visible only here. updateKnltbTeamViews only ever hides it, and only while
            // knltbTeam is null.
            requireView().findViewById(R.id.tvViewClub).setVisibility(View.VISIBLE);
            initView();
            updateKnltbTeamViews();
        } else {
            ((TextView) requireView().findViewById(R.id.tvName)).setText(R.string.tennis_knltb_team_not_found);
            fragmentKnltbListViewStandings.stopLoading();
            fragmentKnltbListViewProgram.stopLoading();
            fragmentKnltbListViewMatches.stopLoading();
        }
    }

    /**
     * Requires a non-null knltbTeam and a live view. Standings are keyed by department id, while
     * program and results are keyed by team id. Each list is shown from the cache at once, or
     * requested so that its on…Result method fills the tab later.
     */
    private void initView() {
        ((TextView) requireView().findViewById(R.id.tvName)).setText(knltbTeam.getTeamName());
        ((TextView) requireView().findViewById(R.id.tvCompetition)).setText(knltbTeam.getCompetitionName());
        ((TextView) requireView().findViewById(R.id.tvLeague)).setText(knltbTeam.getLeagueName() + " (" + knltbTeam.getDepartmentNumber() + ")");

        knltbTeamStandings = DataController.getInstance().getKnltbTeamStandings(knltbTeam.getDepartmentId());
        if (knltbTeamStandings == null) {
            volleyFeedLoader.getKnltbTeamStandings(knltbTeam.getDepartmentId());
        } else {
            fragmentKnltbListViewStandings.setTeamStandings(getContext(), knltbTeamStandings, knltbTeamId);
        }

        knltbTeamProgram = DataController.getInstance().getKnltbTeamMatchesProgram(knltbTeam.getId());
        if (knltbTeamProgram == null) {
            volleyFeedLoader.getKnltbTeamProgram(knltbTeam.getId());
        } else {
            fragmentKnltbListViewProgram.setTeamProgram(getContext(), knltbTeamProgram, knltbTeamId);
        }

        knltbTeamMatchResults = DataController.getInstance().getKnltbTeamMatchesPlayed(knltbTeam.getId());
        if (knltbTeamMatchResults == null) {
            volleyFeedLoader.getKnltbTeamMatches(knltbTeam.getId());
        } else {
            fragmentKnltbListViewMatches.setTeamMatches(getContext(), knltbTeamMatchResults, knltbTeamId);
        }
    }

    /**
     * Standings answer for the department requested in initView; the list is stored and passed to
     * the first tab.
     */
    public void onKnltbTeamStandingsResult(List<KnltbTeamStanding> knltbTeamStandings) {
        this.knltbTeamStandings = knltbTeamStandings;
        fragmentKnltbListViewStandings.setTeamStandings(getContext(), knltbTeamStandings, knltbTeamId);
    }

    public void onKnltbTeamProgramResult(List<KnltbTeamProgram> knltbTeamProgram) {
        this.knltbTeamProgram = knltbTeamProgram;
        fragmentKnltbListViewProgram.setTeamProgram(getContext(), knltbTeamProgram, knltbTeamId);
    }

    public void onKnltbTeamMatchesResult(List<KnltbTeamMatch> knltbTeamMatchResults) {
        this.knltbTeamMatchResults = knltbTeamMatchResults;
        fragmentKnltbListViewMatches.setTeamMatches(getContext(), knltbTeamMatchResults, knltbTeamId);
    }

    public void requestFailed() {
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }

    /**
     * A non-empty list means the team is a favourite; only the first record's id is kept. Exactly
     * one of the two star items is left visible.
     */
    public void onFavoritesResult(List<Favorite> favorites) {
        if (toolbar.getMenu() != null) {
            if (favorites != null && favorites.size() > 0) {
                favorite_id = favorites.get(0).get_id();
                toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
                toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
            } else {
                toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
                toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);
            }
        }
    }

    /**
     * Shows the filled star, which makes favorite_id available for a later delete.
     */
    public void onSetFavoriteResult(String favorite_id) {
        this.favorite_id = favorite_id;
        toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
        // The whole cached favourite-team list is dropped here, whereas a delete removes only this
        // team from it.
        DataController.getInstance().setKnltbFavoriteTeams(null);
        UtilAnalytics.logEvent(getContext(), "Favorite KNLTB Team Added");
    }

    public void onDeleteFavoriteResult() {
        this.favorite_id = null;
        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);
        DataController.getInstance().removeKnltbFavoriteTeam(knltbTeamId);
        UtilAnalytics.logEvent(getContext(), "Favorite KNLTB Team Removed");
    }

    /**
     * Safe to call repeatedly. tvViewTeam is first hidden, then shown again only when the team has
     * an appendedGroup, which its click passes on as "group". The club click listener is set even
     * without a team and checks knltbTeam at click time, because the team may arrive later.
     */
    private void updateKnltbTeamViews() {
        if (getView() == null) {
            return;
        }
        this.getView().findViewById(R.id.tvViewTeam).setVisibility(View.GONE);
        if (knltbTeam != null && knltbTeam.appendedGroup != null) {
            this.getView().findViewById(R.id.tvViewTeam).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.tvViewTeam).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group", knltbTeam.appendedGroup);
                    NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, bundle);
                }
            });
        }

        if (knltbTeam == null) {
            this.getView().findViewById(R.id.tvViewClub).setVisibility(View.GONE);
        }
        this.getView().findViewById(R.id.tvViewClub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time because this listener is attached before a team may have
                // loaded.
                if(knltbTeam != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("clubNumber", knltbTeam.getClubNumber());
                    NavigationHelper.navigate(getContext(), R.id.knltb_club_fragment, bundle);
                }
            }
        });
    }
}
