/*
 * Shows a tennis player's teams and tournaments for the number passed in the arguments. Each
 * resume takes both lists from the DataController cache, or asks VolleyFeedLoader for any list not
 * cached. A requested list comes back through its public result method. Each list is drawn into
 * its own LinearLayout by inflating one row per item; a section stays hidden while its list is
 * null or empty. Rows open the team or tournament screen, and reloadPlayerOverview clears both
 * cache entries to force fresh requests.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTournament;

public class FragmentKnltbPlayerOverview extends Fragment {

    private String tennisBondsNumber;

    private List<KnltbTeam> knltbTeams;
    private List<KnltbTournament> knltbTournaments;

    private LinearLayout llTeams;
    private LinearLayout llTeamsList;
    private LinearLayout llTournaments;
    private LinearLayout llTournamentsList;

    /**
     * Kept public and empty so the framework can recreate the fragment; data comes only through
     * the arguments bundle.
     */
    public FragmentKnltbPlayerOverview() {
    }

    /**
     * Stores the number under the key that readBundle reads back.
     */
    public static FragmentKnltbPlayerOverview newInstance(String tennisBondsNumber) {
        Bundle args = new Bundle();
        args.putString("tennisBondsNumber", tennisBondsNumber);

        FragmentKnltbPlayerOverview fragment = new FragmentKnltbPlayerOverview();
        fragment.setArguments(args);

        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            tennisBondsNumber = bundle.getString("tennisBondsNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_knltb_player_overview, container, false);

        readBundle(getArguments());

        llTeams = view.findViewById(R.id.llTeams);
        llTeamsList = view.findViewById(R.id.llTeamsList);
        llTournaments = view.findViewById(R.id.llTournaments);
        llTournamentsList = view.findViewById(R.id.llTournamentsList);

        ((TextView) view.findViewById(R.id.tvTeams)).setText(R.string.common_teams);
        ((TextView) view.findViewById(R.id.tvTournaments)).setText(R.string.tennis_knltb_tournaments);

        // Both sections start hidden and are shown only once their list has items.
        llTeams.setVisibility(View.GONE);
        llTournaments.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so cached lists are redrawn each time the screen returns.
        if (isFragmentUIActive()) {
            loadPlayerOverview();
        }
    }

    private void loadPlayerOverview() {
        // Without a number nothing is loaded and both sections stay hidden.
        if (TextUtils.isEmpty(tennisBondsNumber)) {
            return;
        }

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());

        // teams and tournaments come from the cache, else from the server
        knltbTeams = DataController.getInstance().getKnltbTeams(tennisBondsNumber);
        // Only null counts as not cached; a cached empty list is drawn directly and just hides its
        // section.
        if (knltbTeams == null) {
            volleyFeedLoader.getKnltbPlayerTeams(tennisBondsNumber);
        } else {
            initTeams();
        }

        // Tournaments are looked up and requested independently of teams, so either section can
        // fill in first.
        knltbTournaments = DataController.getInstance().getKnltbTournaments(tennisBondsNumber);
        if (knltbTournaments == null) {
            volleyFeedLoader.getKnltbPlayerTournaments(tennisBondsNumber);
        } else {
            initTournaments();
        }
    }

    public void reloadPlayerOverview() {
        if (TextUtils.isEmpty(tennisBondsNumber)) {
            return;
        }

        // Setting both entries to null makes loadPlayerOverview request both lists again rather
        // than reuse the cache.
        DataController.getInstance().setKnltbTeams(tennisBondsNumber, null);
        DataController.getInstance().setKnltbTournaments(tennisBondsNumber, null);

        loadPlayerOverview();
    }

    public void onKnltbPlayerTeamsResult(List<KnltbTeam> knltbTeams) {
        // Stored before drawing, so the list is kept even when initTeams returns early.
        this.knltbTeams = knltbTeams;
        initTeams();
    }

    public void onKnltbPlayerTournamentsResult(List<KnltbTournament> knltbTournaments) {
        this.knltbTournaments = knltbTournaments;
        initTournaments();
    }

    private void initTeams() {
        // A result can arrive after the fragment has left the screen; drawing is then skipped.
        if (!isFragmentUIActive() || getView() == null) {
            return;
        }

        // Old rows are removed first, because this runs on every resume and would otherwise add
        // duplicates.
        llTeamsList.removeAllViews();

        if (knltbTeams == null || knltbTeams.isEmpty()) {
            llTeams.setVisibility(View.GONE);
            return;
        }

        llTeams.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();

        for (final KnltbTeam knltbTeam : knltbTeams) {
            // Inflated with the parent for layout parameters but not attached, then added at the
            // end of the loop.
            View teamView = inflater.inflate(R.layout.view_knltb_team, llTeamsList, false);

            FontAwesomeHelper.getInstance(getContext()).setIconFa((TextView) teamView.findViewById(R.id.tvIcon), "FAS_f0c0"); // users
            ((TextView) teamView.findViewById(R.id.tvName)).setText(knltbTeam.getTeamName());
            ((TextView) teamView.findViewById(R.id.tvCompetition)).setText(knltbTeam.getCompetitionName());
            ((TextView) teamView.findViewById(R.id.tvPosition)).setText("#" + knltbTeam.getTeamPosition());
            ((TextView) teamView.findViewById(R.id.tvDepartment)).setText(knltbTeam.getDepartmentNumber());

            teamView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final loop variable, so a click opens the
                    // team of that row.
                    onTeamClicked(knltbTeam);
                }
            });

            llTeamsList.addView(teamView);
        }
    }

    private void initTournaments() {
        if (!isFragmentUIActive() || getView() == null) {
            return;
        }

        llTournamentsList.removeAllViews();

        if (knltbTournaments == null || knltbTournaments.isEmpty()) {
            llTournaments.setVisibility(View.GONE);
            return;
        }

        llTournaments.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();

        for (final KnltbTournament knltbTournament : knltbTournaments) {
            View tournamentView = inflater.inflate(R.layout.view_knltb_tournament, llTournamentsList, false);

            FontAwesomeHelper.getInstance(getContext()).setIconFa((TextView) tournamentView.findViewById(R.id.tvIcon), "FAS_f091"); // trophy
            ((TextView) tournamentView.findViewById(R.id.tvName)).setText(knltbTournament.getName());
            ((TextView) tournamentView.findViewById(R.id.tvSub)).setText(getString(R.string.common_separate_dash,
                    DateHelper.getDateNoTime(getContext(), knltbTournament.getBeginDate()),
                    DateHelper.getDateNoTime(getContext(), knltbTournament.getEndDate())));

            tournamentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTournamentClicked(knltbTournament);
                }
            });

            llTournamentsList.addView(tournamentView);
        }
    }

    private void onTeamClicked(KnltbTeam knltbTeam) {
        Bundle bundle = new Bundle();
        // Only the team id is passed to the team screen.
        bundle.putString("teamId", knltbTeam.getId());

        NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
    }

    private void onTournamentClicked(KnltbTournament knltbTournament) {
        Bundle bundle = new Bundle();
        // The player's number goes under the key "tennisBondsnummer", alongside the tournament id.
        bundle.putString("tennisBondsnummer", tennisBondsNumber);
        bundle.putString("tournamentId", knltbTournament.getId());

        NavigationHelper.navigate(getContext(), R.id.knltb_tournament_fragment, bundle);
    }

    public boolean isFragmentUIActive() {
        // True only while attached and not being removed; guards every UI update from async
        // results.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
