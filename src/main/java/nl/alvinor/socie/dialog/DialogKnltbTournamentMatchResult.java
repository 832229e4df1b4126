/*
 * Shows the result of one tournament match: category, result text, home and away player names for
 * singles or doubles, up to three set scores with each set winner's score in bold, the winning
 * side's names in bold, and one row per player with rating details. The caller supplies the match
 * through setKnltbTournamentMatchResult before the dialog resumes. onCreateDialog inflates the
 * layout and caches its views; each onResume then either dismisses the dialog when no match was
 * set, or refills the header and rebuilds the player rows. Tapping a player row closes the dialog
 * and navigates to that player's screen.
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
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.util.UtilAnalytics;

public class DialogKnltbTournamentMatchResult extends DialogFragment {

    private KnltbTournamentMatch knltbTournamentMatch;

    private View dialogView;

    /**
     * View references looked up once in onCreateDialog and reused on every onResume refill.
     */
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

        dialogView.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageHelper.shareViewAsImage(DialogKnltbTournamentMatchResult.this, dialogView.findViewById(R.id.llMatch));
                UtilAnalytics.logEvent(getActivity(), "KNLTB Match Shared");
            }
        });
        dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initMatchHeader and initPlayerResult both dereference the match, so without one the
        // dialog closes immediately and they are skipped.
        if (knltbTournamentMatch == null) {
            dismiss();
            return;
        }

        initMatchHeader();
        initPlayerResult();
    }

    public void setKnltbTournamentMatchResult(KnltbTournamentMatch knltbTournamentMatch) {
        this.knltbTournamentMatch = knltbTournamentMatch;
    }

    private void initMatchHeader() {
        tvCategory.setText(knltbTournamentMatch.getCategoryName());

        tvMatchResult.setText(knltbTournamentMatch.getMatchResult());

        int setsHome = 0;
        int setsAway = 0;

        // Players are listed home side first: with exactly two it is singles (index 0 home, 1
        // away) and the second name views are hidden. Otherwise indexes 0 and 1 are home, 2 and 3
        // are away.
        if (knltbTournamentMatch.getPlayers().size() == 2) {
            tvHome1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(0)));
            tvAway1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(1)));

            tvHome2.setVisibility(View.GONE);
            tvAway2.setVisibility(View.GONE);
        } else {
            tvHome1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(0)));
            tvHome2.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(1)));
            tvAway1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(2)));
            if (3 < knltbTournamentMatch.getPlayers().size()) {
                tvAway2.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(3)));
            }

            tvHome2.setVisibility(View.VISIBLE);
            tvAway2.setVisibility(View.VISIBLE);
        }

        // All six set views are made visible and reset to normal weight first, because an earlier
        // onResume may have set some of them to bold.
        if (knltbTournamentMatch.getSets().size() > 0) {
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

            tvHomeSet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getHome()));
            tvAwaySet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getAway()));
            // A set counts for whichever side has more games, and a tie counts for neither. For
            // example, sets 6-4, 3-6, 7-5 give setsHome 2 and setsAway 1.
            if (knltbTournamentMatch.getSets().get(0).getHome() > knltbTournamentMatch.getSets().get(0).getAway()) {
                setsHome++;
                tvHomeSet1.setTypeface(null, Typeface.BOLD);
            } else if (knltbTournamentMatch.getSets().get(0).getHome() < knltbTournamentMatch.getSets().get(0).getAway()) {
                setsAway++;
                tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }

            if (knltbTournamentMatch.getSets().size() > 1) {
                tvHomeSet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getHome()));
                tvAwaySet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getAway()));
                if (knltbTournamentMatch.getSets().get(1).getHome() > knltbTournamentMatch.getSets().get(1).getAway()) {
                    setsHome++;
                    tvHomeSet2.setTypeface(null, Typeface.BOLD);
                } else if (knltbTournamentMatch.getSets().get(1).getHome() < knltbTournamentMatch.getSets().get(1).getAway()) {
                    setsAway++;
                    tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }

                if (knltbTournamentMatch.getSets().size() > 2) {
                    tvHomeSet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getHome()));
                    tvAwaySet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getAway()));
                    if (knltbTournamentMatch.getSets().get(2).getHome() > knltbTournamentMatch.getSets().get(2).getAway()) {
                        setsHome++;
                        tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    } else if (knltbTournamentMatch.getSets().get(2).getHome() < knltbTournamentMatch.getSets().get(2).getAway()) {
                        setsAway++;
                        tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        } else {
            tvHomeSet1.setVisibility(View.GONE);
            tvHomeSet2.setVisibility(View.GONE);
            tvHomeSet3.setVisibility(View.GONE);
            tvAwaySet1.setVisibility(View.GONE);
            tvAwaySet2.setVisibility(View.GONE);
            tvAwaySet3.setVisibility(View.GONE);
        }

        // Names are reset to normal and then the side that won more sets is bolded; equal counts,
        // including no sets at all, leave every name normal.
        tvHome1.setTypeface(null, Typeface.NORMAL);
        tvHome2.setTypeface(null, Typeface.NORMAL);
        tvAway1.setTypeface(null, Typeface.NORMAL);
        tvAway2.setTypeface(null, Typeface.NORMAL);
        if (setsHome > setsAway) {
            tvHome1.setTypeface(null, Typeface.BOLD);
            tvHome2.setTypeface(null, Typeface.BOLD);
        } else if (setsHome < setsAway) {
            tvAway1.setTypeface(null, Typeface.BOLD);
            tvAway2.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Rebuilds one row per player in list order; clearing llPlayers first keeps rows from piling
     * up when onResume runs again.
     */
    private void initPlayerResult() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        llPlayers.removeAllViews();

        for (final KnltbPlayer knltbPlayer: knltbTournamentMatch.getPlayers()) {
            LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.view_knltb_player, null);
            ((TextView) rowView.findViewById(R.id.tvPlayer)).setText(getPlayerName(knltbPlayer));
            ((TextView) rowView.findViewById(R.id.tvPlayerSub)).setText(getString(R.string.common_separate_round_brackets, knltbPlayer.getTennisBondsnummer(), MembershipHelper.getGender(getActivity(), knltbPlayer.getGender())));
            ((TextView) rowView.findViewById(R.id.tvRating)).setText(knltbPlayer.getMatchRating());
            ((TextView) rowView.findViewById(R.id.tvResult)).setText(knltbPlayer.getMatchRatingResult());

            setColorForResult(((TextView) rowView.findViewById(R.id.tvResult)), knltbPlayer);

            // Only players with a bondsnummer get a click handler; the handler closes this dialog
            // before navigating to the player screen with that number.
            if (knltbPlayer.getTennisBondsnummer() != null) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        onPlayerClicked(knltbPlayer.getTennisBondsnummer());
                    }
                });
            }

            llPlayers.addView(rowView);
        }
    }

    private String getPlayerName(KnltbPlayer player) {
        return MembershipHelper.getFullName(player.getFirstName(), player.getMiddleName(), player.getLastName());
    }

    /**
     * An empty or null color string falls back to the primary text color resource; any other value
     * goes through ColorHelper.parseColor.
     */
    private void setColorForResult(TextView tvResult, KnltbPlayer player) {
        int textColor;
        if (TextUtils.isEmpty(player.matchRatingResultColor)) {
            textColor = getResources().getColor(R.color.txtPrimary);
        } else {
            textColor = ColorHelper.parseColor(player.matchRatingResultColor);
        }

        tvResult.setTextColor(textColor);
    }

    /**
     * The bondsnummer is passed to the player screen under the key "tennisBondsnummer".
     */
    private void onPlayerClicked(String tennisBondsnummer) {
        Bundle args = new Bundle();
        args.putString("tennisBondsnummer", tennisBondsnummer);
        NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, args);
    }

}
