/*
 * Hosts a single ListView that other code fills with one of several KNLTB lists: players, clubs,
 * teams, standings, team programs, team matches, match results or tournament matches. Each public
 * setter wraps its list in a matching adapter and passes it to updateListView, which swaps the
 * adapter and hides the loading indicator shown since onCreateView. The standings, program and
 * matches setters instead show a no-results message for empty input. One item click listener
 * dispatches on the clicked item's runtime type, either navigating to a player, team, club or
 * team-match screen or opening a detail dialog through the child fragment manager.
 */
package nl.alvinor.socie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterKnltbClubs;
import nl.alvinor.socie.adapter.AdapterKnltbMatches;
import nl.alvinor.socie.adapter.AdapterKnltbPlayers;
import nl.alvinor.socie.adapter.AdapterKnltbTeamMatchResults;
import nl.alvinor.socie.adapter.AdapterKnltbTeamMatches;
import nl.alvinor.socie.adapter.AdapterKnltbTeamProgram;
import nl.alvinor.socie.adapter.AdapterKnltbTeamStandings;
import nl.alvinor.socie.adapter.AdapterKnltbTeams;
import nl.alvinor.socie.dialog.DialogKnltbTeamMatchResult;
import nl.alvinor.socie.dialog.DialogKnltbTeamProgram;
import nl.alvinor.socie.dialog.DialogKnltbTournamentMatchResult;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.util.Util;

public class FragmentKnltbListView extends Fragment {

    /**
     * Reused by every setter; each call replaces its adapter while the footer added in
     * onCreateView stays.
     */
    private ListView listView;

    /**
     * Holds the loading state from onCreateView until updateListView or stopLoading hides it, or a
     * setter switches it to no results.
     */
    private LoadingViewHelper loadingViewHelper;

    public FragmentKnltbListView(){
    }

    /**
     * Creates the fragment with an empty argument Bundle, so getArguments is non-null in
     * onCreateView.
     */
    public static FragmentKnltbListView newInstance() {
        Bundle args = new Bundle();

        FragmentKnltbListView fragment = new FragmentKnltbListView();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_knltb_listview, container, false);

        readBundle(getArguments());

        // Created before the list is set up, so any setter that reaches updateListView or a
        // no-results branch finds it ready; loading() starts the screen in its loading state.
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, null);
        loadingViewHelper.loading();

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a footer added, getItem goes through the ListView's header/footer wrapper,
                // which returns null for the footer row, so a tap on the footer does nothing. The
                // instanceof chain picks the handler by item type; any other type only hides the
                // keyboard.
                if(listView.getAdapter().getItem(position) != null) {
                    if (listView.getAdapter().getItem(position) instanceof KnltbPlayer) {
                        onPlayerClicked((KnltbPlayer) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbClub) {
                        onClubClicked((KnltbClub) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeam) {
                        onTeamClicked((KnltbTeam) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeamProgram) {
                        onTeamProgramClicked((KnltbTeamProgram) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeamMatch) {
                        KnltbTeamMatch match = (KnltbTeamMatch) listView.getAdapter().getItem(position);
                        // A match is only opened once a score exists: at 0–0 the tap is ignored,
                        // while 3–0 or 0–1 opens the match screen.
                        if(match.getHomeTeamPoints() > 0 || match.getAwayTeamPoints() > 0) {
                            onTeamMatchClicked(match);
                        }
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeamMatchResult) {
                        onTeamMatchResultClicked((KnltbTeamMatchResult) listView.getAdapter().getItem(position));
                    } else if ((listView.getAdapter().getItem(position) instanceof KnltbTournamentMatch)) {
                        onTournamentMatchClicked((KnltbTournamentMatch) listView.getAdapter().getItem(position));
                    }
                    // hide keyboard
                    Util.hideKeyboard(getView());
                }
            }
        });

        // Added once here, before any setter installs an adapter, so the footer appears under
        // every list shown.
        listView.addFooterView(getLayoutInflater().inflate(R.layout.view_knltb_footer, null));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Hides the loading indicator without installing an adapter.
     */
    public void stopLoading(){
        loadingViewHelper.hide();
    }

    /**
     * The setters differ in their guards. Players and teams check the fragment's own getContext,
     * while clubs, match results and tournament matches check the passed context. Only standings,
     * program and matches turn a null or empty list into a no-results message; the rest hand even
     * an empty list to their adapter.
     */
    public void setPlayers(Context context, List<KnltbPlayer> players){
        if(getContext() == null) return;
        AdapterKnltbPlayers adapterKnltbPlayers = new AdapterKnltbPlayers(context, players);
        updateListView(adapterKnltbPlayers);
    }

    public void setClubs(Context context, List<KnltbClub> clubs){
        if(context == null) return;
        AdapterKnltbClubs adapterKnltbClubs = new AdapterKnltbClubs(context, clubs);
        updateListView(adapterKnltbClubs);
    }

    public void setTeams(Context context,List<KnltbTeam> teams){
        if(getContext() == null) return;
        AdapterKnltbTeams adapterKnltbTeams = new AdapterKnltbTeams(context, teams);
        updateListView(adapterKnltbTeams);
    }

    public void setTeamStandings(Context context, List<KnltbTeamStanding> teamStandings, String currentTeamId){
        if(getContext() == null) return;
        // Both null and empty count as no standings. The message is shown only while the fragment
        // is attached, and the list keeps whatever adapter it had before.
        if(teamStandings == null || teamStandings.size() <= 0){
            if(isFragmentUIActive()) {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.tennis_knltb_no_standing);
            }
            return;
        }
        AdapterKnltbTeamStandings adapterKnltbTeamStandings = new AdapterKnltbTeamStandings(context, teamStandings, currentTeamId);
        updateListView(adapterKnltbTeamStandings);
    }

    public void setTeamProgram(Context context, List<KnltbTeamProgram> teamProgram, String currentTeamId){
        // Here a missing context also shows the no-schedule message instead of returning silently.
        if(teamProgram == null || teamProgram.isEmpty() || context == null) {
            if(isFragmentUIActive()) {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.tennis_knltb_no_schedule);
            }
            return;
        }

        AdapterKnltbTeamProgram adapterKnltbTeamProgram = new AdapterKnltbTeamProgram(context, teamProgram, currentTeamId);
        updateListView(adapterKnltbTeamProgram);
    }

    public void setTeamMatches(Context context, List<KnltbTeamMatch> knltbTeamMatches, String currentTeamId){
        // Checks the fragment's getContext rather than the passed one; a missing context, like an
        // empty list, shows the no-matches message.
        if(knltbTeamMatches == null || knltbTeamMatches.size() <= 0 || getContext() == null){
            if(isFragmentUIActive()) {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.tennis_knltb_no_matches);
            }
            return;
        }
        AdapterKnltbTeamMatches adapter = new AdapterKnltbTeamMatches(context, knltbTeamMatches, currentTeamId);
        updateListView(adapter);
    }

    public void setTeamMatchResults(Context context, List<KnltbTeamMatchResult> knltbTeamMatchResults){
        if(context == null) return;
        AdapterKnltbTeamMatchResults adapter = new AdapterKnltbTeamMatchResults(context, knltbTeamMatchResults);
        updateListView(adapter);
    }

    public void setTournamentMatches(Context context, final List<KnltbTournamentMatch> knltbTournamentMatches){
        if(context == null) return;
        AdapterKnltbMatches adapter = new AdapterKnltbMatches(context, knltbTournamentMatches);
        updateListView(adapter);
    }

    /**
     * Does nothing when the fragment is not attached, which also leaves the loading indicator as
     * it was; otherwise the new adapter replaces the old one.
     */
    private void updateListView(ListAdapter listAdapter){
        if(isFragmentUIActive()) {
            listView.setAdapter(listAdapter);
            loadingViewHelper.hide();
        }
    }

    /**
     * Every click handler returns early when the activity is gone or finishing, so no navigation
     * or dialog starts during teardown.
     */
    private void onPlayerClicked(KnltbPlayer knltbPlayer) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("tennisBondsnummer", knltbPlayer.getTennisBondsnummer());

        NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, bundle);
    }

    private void onTeamClicked(KnltbTeam knltbTeam) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("teamId", knltbTeam.getId());

        NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
    }

    private void onClubClicked(KnltbClub knltbClub) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
         bundle.putString("clubNumber", knltbClub.getClubNumber());

        NavigationHelper.navigate(getContext(), R.id.knltb_club_fragment, bundle);
    }

    private void onTeamProgramClicked(KnltbTeamProgram teamProgram) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DialogKnltbTeamProgram dialogKnltbTeamProgram = new DialogKnltbTeamProgram();
        dialogKnltbTeamProgram.setKnltbTeamProgram(teamProgram);
        dialogKnltbTeamProgram.show(getChildFragmentManager(), "DialogKnltbTeamProgram");
    }

    /**
     * Opens the match screen for the home team, passing its id together with the match id.
     */
    private void onTeamMatchClicked(KnltbTeamMatch match) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("teamId", match.getHomeTeamId());
        bundle.putString("matchId", match.getId());

        NavigationHelper.navigate(getContext(), R.id.knltb_team_match_fragment, bundle);
    }

    private void onTeamMatchResultClicked(KnltbTeamMatchResult matchResult) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Dialogs are shown through the child fragment manager under a fixed tag for each dialog
        // type.
        DialogKnltbTeamMatchResult dialogKnltbTeamMatchResult = new DialogKnltbTeamMatchResult();
        dialogKnltbTeamMatchResult.setKnltbTeamMatchResult(matchResult);
        dialogKnltbTeamMatchResult.show(getChildFragmentManager(), "DialogKnltbTeamMatchResult");
    }

    private void onTournamentMatchClicked(KnltbTournamentMatch match) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DialogKnltbTournamentMatchResult dialog = new DialogKnltbTournamentMatchResult();
        dialog.setKnltbTournamentMatchResult(match);
        dialog.show(getChildFragmentManager(), "DialogKnltbTournamentMatchResult");
    }

    /**
     * True only while added, not detached and not being removed; keeps the setters from touching
     * the list or loading view after the fragment leaves.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void readBundle(Bundle bundle) {
    }
}
