/*
 * Shows one tournament and a player's matches in it. The tournament is looked up in the cache by
 * the "tennisBondsnummer" and "tournamentId" arguments; if it is not there, the screen navigates
 * up. The matches are cached by tournament id alone, or requested with both values and then
 * delivered to onKnltbPlayerTournamentMatchesResult, which fills the child FragmentKnltbListView.
 * The lookups run in onResume, so they repeat each time the screen returns.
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
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.util.UtilAnalytics;

public class KnltbTournamentFragment extends Fragment {

    private String tournamentId;
    private String tennisBondsNumber;

    private VolleyFeedLoader volleyFeedLoader;
    private FragmentKnltbListView fragmentKnltbListView;

    private KnltbTournament knltbTournament;
    private List<KnltbTournamentMatch> knltbTournamentMatches;

    public KnltbTournamentFragment() {
        super(R.layout.activity_knltb_tournament);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        String title = getString(R.string.tennis_knltb_tournament);
        ToolbarHelper.init(toolbar, title);

        initHeader();
        volleyFeedLoader = new VolleyFeedLoader(this,getContext());
        // An existing child list is reused if one was restored under this container id; otherwise
        // a new one is created and added.
        fragmentKnltbListView = (FragmentKnltbListView) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbListView);
        if (fragmentKnltbListView == null) {
            fragmentKnltbListView = FragmentKnltbListView.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbListView, fragmentKnltbListView).commit();
        }
        if (getArguments() != null) {
            // The argument key is spelled "tennisBondsnummer", and the sender must use the same
            // spelling.
            tennisBondsNumber = requireArguments().getString("tennisBondsnummer");
            tournamentId = requireArguments().getString("tournamentId");
        }
        UtilAnalytics.logScreen(getContext(), "KNLTB Tournament", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tennisBondsNumber != null && tournamentId != null) {
            //get tournament from cache, leave the screen if it is not there
            knltbTournament = DataController.getInstance().getKnltbTournamentById(tennisBondsNumber, tournamentId);
            // Execution continues after navigateUp, so the match lookup below still runs even when
            // the tournament is not cached.
            if (knltbTournament == null) {
                NavigationHelper.navigateUp(getContext());
            } else {
                ((TextView) requireView().findViewById(R.id.tvName)).setText(knltbTournament.getName());
                ((TextView) requireView().findViewById(R.id.tvDates)).setText(getString(R.string.common_separate_dash, DateHelper.getSimpleDateFormat(getContext(), knltbTournament.getBeginDate()), DateHelper.getSimpleDateFormat(getContext(), knltbTournament.getEndDate())));
            }

            knltbTournamentMatches = DataController.getInstance().getKnltbTournamentMatches(tournamentId);
            if (knltbTournamentMatches == null) {
                // The request needs both the player number and the tournament id, while the cache
                // above is keyed by tournament id only.
                volleyFeedLoader.getKnltbPlayerTournamentMatches(tennisBondsNumber, tournamentId);
            } else {
                fragmentKnltbListView.setTournamentMatches(getContext(), knltbTournamentMatches);
            }
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    private void initHeader() {
        RelativeLayout relativeLayout = requireView().findViewById(R.id.rlHeader);
        int color = ColorHelper.getPrimaryColor(getContext());
        relativeLayout.setBackgroundColor(color);

        TextView textView = requireView().findViewById(R.id.tvIcon);
        // Same header scheme as the other screens, with a different icon. Light primary colours
        // switch the icon, name and dates to txtPrimary.
        FontAwesomeHelper.getInstance(getContext()).setIconFa(textView, "FAS_f091");

        //set correct text color
        if (!ColorHelper.isDarkColor(color)) {
            textView.setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.txtPrimary));
            ((TextView) requireView().findViewById(R.id.tvDates)).setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }

    /**
     * Stores the loaded matches and passes them to the child list that was set up in
     * onViewCreated.
     */
    public void onKnltbPlayerTournamentMatchesResult(List<KnltbTournamentMatch> knltbTournamentMatches) {
        this.knltbTournamentMatches = knltbTournamentMatches;
        fragmentKnltbListView.setTournamentMatches(getContext(), knltbTournamentMatches);
    }

    public void requestFailed() {
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }
}
