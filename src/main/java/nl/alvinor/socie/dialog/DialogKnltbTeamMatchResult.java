/*
 * Shows one team match result in a dialog: the date, the match result text, the player names per
 * side, up to three set scores with the winners in bold, and a row per player with rating details.
 * The result is passed in through setKnltbTeamMatchResult. onCreateDialog only inflates the layout
 * and caches its views, and onResume fills them whenever a result is present, so the filling code
 * resets visibility, typefaces and rows before writing. Share renders the llMatch view as an image
 * through ImageHelper and logs an analytics event. Tapping a player row that has a bond number
 * closes the dialog and opens that player's page.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.nested.KnltbSet;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.util.UtilAnalytics;

public class DialogKnltbTeamMatchResult extends DialogFragment {

    /**
     * Data to render; may be null, in which case onResume leaves the views as inflated.
     */
    private KnltbTeamMatchResult knltbTeamMatchResult;
    private TextView tvCategory;
    private TextView tvMatchResult;

    private TextView tvHome1;
    private TextView tvHome2;
    private TextView tvAway1;
    private TextView tvAway2;

    private TextView tvHomeSet1;
    private TextView tvHomeSet2;
    private TextView tvHomeSet3;
    private TextView tvAwaySet1;
    private TextView tvAwaySet2;
    private TextView tvAwaySet3;

    private LinearLayout llPlayers;

    /**
     * Kept as a field so the share listener can look up llMatch when it is clicked.
     */
    private View dialogView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_knltb_team_match_result, null);

        tvCategory = dialogView.findViewById(R.id.tvCategory);
        tvMatchResult = dialogView.findViewById(R.id.tvMatchResult);

        tvHome1 = dialogView.findViewById(R.id.tvHome1);
        tvHome2 = dialogView.findViewById(R.id.tvHome2);
        tvAway1 = dialogView.findViewById(R.id.tvAway1);
        tvAway2 = dialogView.findViewById(R.id.tvAway2);

        tvHomeSet1 = dialogView.findViewById(R.id.tvHomeSet1);
        tvHomeSet2 = dialogView.findViewById(R.id.tvHomeSet2);
        tvHomeSet3 = dialogView.findViewById(R.id.tvHomeSet3);
        tvAwaySet1 = dialogView.findViewById(R.id.tvAwaySet1);
        tvAwaySet2 = dialogView.findViewById(R.id.tvAwaySet2);
        tvAwaySet3 = dialogView.findViewById(R.id.tvAwaySet3);

        llPlayers = dialogView.findViewById(R.id.llPlayers);

        TextView btnShare = dialogView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageHelper.shareViewAsImage(DialogKnltbTeamMatchResult.this, dialogView.findViewById(R.id.llMatch));
                UtilAnalytics.logEvent(getActivity(), "KNLTB Match Shared");
            }
        });

        TextView btnClose = dialogView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss would raise if the
                // fragment state has already been saved.
                dismissAllowingStateLoss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Filling in onResume instead of onCreateDialog means the views are redrawn on each
        // resume, which is why both init methods clear earlier state first.
        if (knltbTeamMatchResult != null) {
            initMatchHeader();
            initPlayerResult();
        }
    }

    public void setKnltbTeamMatchResult(KnltbTeamMatchResult knltbTeamMatchResult) {
        this.knltbTeamMatchResult = knltbTeamMatchResult;
    }

    private void initMatchHeader() {
        // tvCategory shows the formatted begin date rather than a category.
        tvCategory.setText(DateHelper.getSimpleDateFormat(getActivity(), knltbTeamMatchResult.getBeginDate()));
        tvMatchResult.setText(knltbTeamMatchResult.getMatchResult());

        // Exactly two players means one per side: player 0 is home, player 1 is away and the
        // second name slots are hidden. Any other count maps players 0 and 1 to home and players 2
        // and 3 to away, filling only the slots that have a player.
        if (knltbTeamMatchResult.getPlayers().size() == 2) {
            tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            tvAway1.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            tvHome2.setVisibility(View.GONE);
            tvAway2.setVisibility(View.GONE);
        } else {
            if (knltbTeamMatchResult.getPlayers().size() > 0) {
                tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            }
            if (knltbTeamMatchResult.getPlayers().size() > 1) {
                tvHome2.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            }
            if (knltbTeamMatchResult.getPlayers().size() > 2) {
                tvAway1.setText(knltbTeamMatchResult.getPlayers().get(2).getFullName());
            }
            if (knltbTeamMatchResult.getPlayers().size() > 3) {
                tvAway2.setText(knltbTeamMatchResult.getPlayers().get(3).getFullName());
            }

            // Made visible again because an earlier run with two players may have hidden them.
            tvHome2.setVisibility(View.VISIBLE);
            tvAway2.setVisibility(View.VISIBLE);
        }

        // Counts of sets won per side, used afterwards to bold the winning side's names.
        int homeSetsWon = 0;
        int awaySetsWon = 0;

        // All six set views are shown and set to normal weight first, clearing any bold left by an
        // earlier run. Each present set then writes its scores and bolds the higher one; a drawn
        // set bolds neither and counts for no side.
        if (knltbTeamMatchResult.getSets().size() > 0) {
            tvHomeSet1.setVisibility(View.VISIBLE);
            tvHomeSet1.setTypeface(null, Typeface.NORMAL);
            tvAwaySet1.setVisibility(View.VISIBLE);
            tvAwaySet1.setTypeface(null, Typeface.NORMAL);

            tvHomeSet2.setVisibility(View.VISIBLE);
            tvHomeSet2.setTypeface(null, Typeface.NORMAL);
            tvAwaySet2.setVisibility(View.VISIBLE);
            tvAwaySet2.setTypeface(null, Typeface.NORMAL);

            tvHomeSet3.setVisibility(View.VISIBLE);
            tvHomeSet3.setTypeface(null, Typeface.NORMAL);
            tvAwaySet3.setVisibility(View.VISIBLE);
            tvAwaySet3.setTypeface(null, Typeface.NORMAL);

            tvHomeSet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getHome()));
            tvAwaySet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getAway()));

            if (knltbTeamMatchResult.getSets().get(0).getHome() > knltbTeamMatchResult.getSets().get(0).getAway()) {
                homeSetsWon += 1;
                tvHomeSet1.setTypeface(null, Typeface.BOLD);
            } else if (knltbTeamMatchResult.getSets().get(0).getHome() < knltbTeamMatchResult.getSets().get(0).getAway()) {
                awaySetsWon += 1;
                tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }

            // Sets 2 and 3 are nested, so only the first three entries of the list are ever read.
            if (knltbTeamMatchResult.getSets().size() > 1) {
                tvHomeSet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getHome()));
                tvAwaySet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getAway()));

                if (knltbTeamMatchResult.getSets().get(1).getHome() > knltbTeamMatchResult.getSets().get(1).getAway()) {
                    homeSetsWon += 1;
                    tvHomeSet2.setTypeface(null, Typeface.BOLD);
                } else if (knltbTeamMatchResult.getSets().get(1).getHome() < knltbTeamMatchResult.getSets().get(1).getAway()) {
                    awaySetsWon += 1;
                    tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }

                if (knltbTeamMatchResult.getSets().size() > 2) {
                    tvHomeSet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getHome()));
                    tvAwaySet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getAway()));

                    if (knltbTeamMatchResult.getSets().get(2).getHome() > knltbTeamMatchResult.getSets().get(2).getAway()) {
                        homeSetsWon += 1;
                        tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    } else if (knltbTeamMatchResult.getSets().get(2).getHome() < knltbTeamMatchResult.getSets().get(2).getAway()) {
                        awaySetsWon += 1;
                        tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        } else {
            // With no sets all six score views are hidden and both counts stay 0, so no name is
            // bolded below.
            tvHomeSet1.setVisibility(View.GONE);
            tvHomeSet2.setVisibility(View.GONE);
            tvHomeSet3.setVisibility(View.GONE);
            tvAwaySet1.setVisibility(View.GONE);
            tvAwaySet2.setVisibility(View.GONE);
            tvAwaySet3.setVisibility(View.GONE);
        }

        tvHome1.setTypeface(null, Typeface.NORMAL);
        tvHome2.setTypeface(null, Typeface.NORMAL);
        tvAway1.setTypeface(null, Typeface.NORMAL);
        tvAway2.setTypeface(null, Typeface.NORMAL);

        // Example: sets 6-4, 3-6, 7-5 give homeSetsWon 2 and awaySetsWon 1, so both home names
        // turn bold; equal counts, such as 1-1 after two sets, leave all names normal.
        if (homeSetsWon > awaySetsWon) {
            tvHome1.setTypeface(null, Typeface.BOLD);
            tvHome2.setTypeface(null, Typeface.BOLD);
        } else if (homeSetsWon < awaySetsWon) {
            tvAway1.setTypeface(null, Typeface.BOLD);
            tvAway2.setTypeface(null, Typeface.BOLD);
        }
    }

    private void initPlayerResult() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Cleared first so a repeat onResume does not append a second copy of every row.
        llPlayers.removeAllViews();

        for (final KnltbPlayer knltbPlayer : knltbTeamMatchResult.getPlayers()) {
            LinearLayout combinedView = (LinearLayout) inflater.inflate(R.layout.view_knltb_player, null);

            TextView tvPlayer = combinedView.findViewById(R.id.tvPlayer);
            tvPlayer.setText(knltbPlayer.getFullName());

            TextView tvPlayerSub = combinedView.findViewById(R.id.tvPlayerSub);
            // The sub line combines the bond number and a gender label through a string resource
            // with round brackets.
            tvPlayerSub.setText(getString(R.string.common_separate_round_brackets, knltbPlayer.getTennisBondsnummer(), MembershipHelper.getGender(getActivity(), knltbPlayer.getGender())));

            TextView tvRating = combinedView.findViewById(R.id.tvRating);
            tvRating.setText(knltbPlayer.getMatchRating());

            TextView tvResult = combinedView.findViewById(R.id.tvResult);
            tvResult.setText(knltbPlayer.getMatchRatingResult());
            setColorForResult(tvResult, knltbPlayer);

            // Rows without a bond number get no click handler, since the player page is opened by
            // that number.
            if (knltbPlayer.getTennisBondsnummer() != null) {
                combinedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before navigating so it does not stay over the
                        // player page.
                        dismissAllowingStateLoss();
                        onPlayerClicked(knltbPlayer.getTennisBondsnummer());
                    }
                });
            }

            llPlayers.addView(combinedView);
        }
    }

    private void setColorForResult(TextView textView, KnltbPlayer knltbPlayer) {
        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
        // txtPrimary color; otherwise the stored color string is parsed through ColorHelper.
        if (TextUtils.isEmpty(knltbPlayer.matchRatingResultColor)) {
            textView.setTextColor(getResources().getColor(R.color.txtPrimary));
        } else {
            textView.setTextColor(ColorHelper.parseColor(knltbPlayer.matchRatingResultColor));
        }
    }

    private void onPlayerClicked(String playerTennisBondNumber) {
        Bundle arguments = new Bundle();
        // The number travels under the key tennisBondsnummer to the knltb_player_fragment
        // destination.
        arguments.putString("tennisBondsnummer", playerTennisBondNumber);
        NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, arguments);
    }
}
