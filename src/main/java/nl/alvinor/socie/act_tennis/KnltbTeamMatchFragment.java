/*
 * Shows one played team match: a header with the score, team names and date, and below it the
 * individual results in a child FragmentKnltbListView. Both the "teamId" and "matchId" arguments
 * are needed; if either is missing, onResume navigates up. The header uses only the cached match,
 * while the results come from the cache or are requested and then arrive in
 * onKnltbTeamMatchesResult. All loading happens in onResume, so it repeats each time the screen
 * comes back to the front.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.util.UtilAnalytics;

public class KnltbTeamMatchFragment extends Fragment {

    private String teamId;
    private String matchId;
    private VolleyFeedLoader volleyFeedLoader;

    private List<KnltbTeamMatchResult> knltbTeamMatchResults;
    private FragmentKnltbListView fragmentKnltbListView;

    public KnltbTeamMatchFragment() {
        super(R.layout.activity_knltb_team_match);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        String title = getString(R.string.tennis_knltb_match_result);
        ToolbarHelper.init(toolbar, title);

        initHeader();
        volleyFeedLoader = new VolleyFeedLoader(this,getContext());
        // The child list is looked up by its container id first, so a child restored after
        // recreation is reused instead of a second one being added on top.
        fragmentKnltbListView = (FragmentKnltbListView) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbListView);
        if (fragmentKnltbListView == null) {
            fragmentKnltbListView = FragmentKnltbListView.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbListView, fragmentKnltbListView).commit();
        }
        if (getArguments() != null) {
            teamId = requireArguments().getString("teamId");
            matchId = requireArguments().getString("matchId");
        }
        UtilAnalytics.logScreen(getContext(), "KNLTB Team Match", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (teamId != null && matchId != null) {
            // The match summary comes only from the cache. If it is not cached, the header texts
            // stay as laid out and no request is made for them.
            KnltbTeamMatch knltbTeamMatch = DataController.getInstance().getKnltbTeamMatchPlayed(matchId);

            if (knltbTeamMatch != null) {
                ((TextView) requireView().findViewById(R.id.tvResult)).setText(getString(R.string.common_separate_dash, String.valueOf(knltbTeamMatch.getHomeTeamPoints()), String.valueOf(knltbTeamMatch.getAwayTeamPoints())));
                ((TextView) requireView().findViewById(R.id.tvTeam1)).setText(knltbTeamMatch.getHomeTeamName());
                ((TextView) requireView().findViewById(R.id.tvTeam2)).setText(knltbTeamMatch.getAwayTeamName());
                ((TextView) requireView().findViewById(R.id.tvDate)).setText(DateHelper.getSimpleDateFormat(getContext(), knltbTeamMatch.getMatchDate()));
            }

            //get match results from cache else request them from server
            knltbTeamMatchResults = DataController.getInstance().getKnltbTeamMatchResults(matchId);
            if (knltbTeamMatchResults == null) {
                // This request needs both ids, while the cache lookup above uses only the match
                // id.
                volleyFeedLoader.getKnltbTeamMatchResults(teamId, matchId);
            } else {
                fragmentKnltbListView.setTeamMatchResults(getContext(), knltbTeamMatchResults);
            }
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    /**
     * The same header logic as the team screen. Light primary colours switch the icon, score, team
     * names and date to txtPrimary.
     */
    private void initHeader() {
        RelativeLayout relativeLayout = requireView().findViewById(R.id.rlHeader);
        int color = ColorHelper.getPrimaryColor(getContext());
        relativeLayout.setBackgroundColor(color);

        TextView textView = requireView().findViewById(R.id.tvIcon);
        FontAwesomeHelper.getInstance(getContext()).setIconFa(textView, "FAS_f0c0");

        //set correct text color
        if (!ColorHelper.isDarkColor(color)) {
            textView.setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvResult)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvTeam1)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvTeam2)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvDate)).setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }

    /**
     * Despite its name, this receives the per-match results, which replace the stored list and
     * fill the child list.
     */
    public void onKnltbTeamMatchesResult(List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        this.knltbTeamMatchResults = knltbTeamMatchResults;
        fragmentKnltbListView.setTeamMatchResults(getContext(), knltbTeamMatchResults);
    }

    /**
     * Shows a generic request-failed toast and leaves the list as it is.
     */
    public void requestFailed() {
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }
}
