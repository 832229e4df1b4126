/*
 * Binds a list of KnltbTournamentMatch objects to rows that show category, result, home and away
 * player names and up to three set scores. getView reuses a ViewHolder cached in the row's tag,
 * then overwrites every text, visibility and typeface it may touch, because a recycled row still
 * carries the state of whatever match it showed before. The player list is read as singles when it
 * has exactly two entries and as doubles otherwise. Set scores are compared one by one to count
 * set wins per side, and the side with more set wins has its names drawn in bold.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;

public class AdapterKnltbMatches extends ArrayAdapter<KnltbTournamentMatch> {
    /**
     * Two name lines and three set-score cells per side; the second name line is hidden for
     * singles.
     */
    static class ViewHolder {
        public TextView tvCategory;
        public TextView tvMatchResult;
        public TextView tvHome1;
        public TextView tvHome2;
        public TextView tvAway1;
        public TextView tvAway2;
        public TextView tvHomeSet1;
        public TextView tvHomeSet2;
        public TextView tvHomeSet3;
        public TextView tvAwaySet1;
        public TextView tvAwaySet2;
        public TextView tvAwaySet3;
    }

    private final Context context;
    private final List<KnltbTournamentMatch> knltbTournamentMatches;

    public AdapterKnltbMatches(Context context, List<?> objects) {
        super(context, R.layout.adapter_view_knltb_match, (List<KnltbTournamentMatch>) objects);
        this.context = context;
        this.knltbTournamentMatches = (List<KnltbTournamentMatch>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbTournamentMatch knltbTournamentMatch = knltbTournamentMatches.get(position);

        ViewHolder viewHolder;
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_knltb_match, null);
            // configure viewHolder
            viewHolder = new ViewHolder();
            viewHolder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
            viewHolder.tvMatchResult = (TextView) convertView.findViewById(R.id.tvMatchResult);
            viewHolder.tvHome1 = (TextView) convertView.findViewById(R.id.tvHome1);
            viewHolder.tvHome2 = (TextView) convertView.findViewById(R.id.tvHome2);
            viewHolder.tvAway1 = (TextView) convertView.findViewById(R.id.tvAway1);
            viewHolder.tvAway2 = (TextView) convertView.findViewById(R.id.tvAway2);
            viewHolder.tvHomeSet1 = (TextView) convertView.findViewById(R.id.tvHomeSet1);
            viewHolder.tvHomeSet2 = (TextView) convertView.findViewById(R.id.tvHomeSet2);
            viewHolder.tvHomeSet3 = (TextView) convertView.findViewById(R.id.tvHomeSet3);
            viewHolder.tvAwaySet1 = (TextView) convertView.findViewById(R.id.tvAwaySet1);
            viewHolder.tvAwaySet2 = (TextView) convertView.findViewById(R.id.tvAwaySet2);
            viewHolder.tvAwaySet3 = (TextView) convertView.findViewById(R.id.tvAwaySet3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvCategory.setText(knltbTournamentMatch.getCategoryName());
        viewHolder.tvMatchResult.setText(knltbTournamentMatch.getMatchResult());
        // Exactly two players is treated as singles: index 0 is home and index 1 is away, and the
        // second name line on each side is hidden.
        if (knltbTournamentMatch.getPlayers().size() == 2) {
            viewHolder.tvHome1.setText(MembershipHelper.getFullName(knltbTournamentMatch.getPlayers().get(0).getFirstName(), knltbTournamentMatch.getPlayers().get(0).getMiddleName(), knltbTournamentMatch.getPlayers().get(0).getLastName()));
            viewHolder.tvAway1.setText(MembershipHelper.getFullName(knltbTournamentMatch.getPlayers().get(1).getFirstName(), knltbTournamentMatch.getPlayers().get(1).getMiddleName(), knltbTournamentMatch.getPlayers().get(1).getLastName()));
            viewHolder.tvHome2.setVisibility(View.GONE);
            viewHolder.tvAway2.setVisibility(View.GONE);

        } else {
            // Otherwise the players are read as doubles: indices 0 and 1 are home, 2 and 3 are
            // away.
            viewHolder.tvHome1.setText(MembershipHelper.getFullName(knltbTournamentMatch.getPlayers().get(0).getFirstName(), knltbTournamentMatch.getPlayers().get(0).getMiddleName(), knltbTournamentMatch.getPlayers().get(0).getLastName()));
            viewHolder.tvHome2.setText(MembershipHelper.getFullName(knltbTournamentMatch.getPlayers().get(1).getFirstName(), knltbTournamentMatch.getPlayers().get(1).getMiddleName(), knltbTournamentMatch.getPlayers().get(1).getLastName()));
            viewHolder.tvAway1.setText(MembershipHelper.getFullName(knltbTournamentMatch.getPlayers().get(2).getFirstName(), knltbTournamentMatch.getPlayers().get(2).getMiddleName(), knltbTournamentMatch.getPlayers().get(2).getLastName()));
            // The fourth player's name is written only when such an entry exists.
            if (knltbTournamentMatch.getPlayers().size() > 3) {
                viewHolder.tvAway2.setText(MembershipHelper.getFullName(knltbTournamentMatch.getPlayers().get(3).getFirstName(), knltbTournamentMatch.getPlayers().get(3).getMiddleName(), knltbTournamentMatch.getPlayers().get(3).getLastName()));
            }
            // Made visible again because a recycled row may have hidden these lines for an earlier
            // singles match.
            viewHolder.tvHome2.setVisibility(View.VISIBLE);
            viewHolder.tvAway2.setVisibility(View.VISIBLE);
        }
        // Count of sets won by each side, used at the end to pick which names are bold.
        int homeWins = 0;
        int awayWins = 0;
        // Before any score is written, all six cells are made visible and normal weight, and the
        // cells for sets 2 and 3 are cleared, since a recycled row may still hold bold text or
        // scores from another match. A one-set match therefore shows blank cells for sets 2 and 3.
        if (knltbTournamentMatch.getSets().size() > 0) {
            viewHolder.tvHomeSet1.setVisibility(View.VISIBLE);
            viewHolder.tvHomeSet1.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvAwaySet1.setVisibility(View.VISIBLE);
            viewHolder.tvAwaySet1.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvHomeSet2.setVisibility(View.VISIBLE);
            viewHolder.tvHomeSet2.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvHomeSet2.setText("");
            viewHolder.tvAwaySet2.setVisibility(View.VISIBLE);
            viewHolder.tvAwaySet2.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvAwaySet2.setText("");
            viewHolder.tvHomeSet3.setVisibility(View.VISIBLE);
            viewHolder.tvHomeSet3.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvHomeSet3.setText("");
            viewHolder.tvAwaySet3.setVisibility(View.VISIBLE);
            viewHolder.tvAwaySet3.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvAwaySet3.setText("");

            viewHolder.tvHomeSet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getHome()));
            viewHolder.tvAwaySet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getAway()));
            // The higher score wins the set: that side's cell goes bold and its win count rises. A
            // tied set changes neither count nor typeface.
            if (knltbTournamentMatch.getSets().get(0).getHome() > knltbTournamentMatch.getSets().get(0).getAway()) {
                homeWins++;
                viewHolder.tvHomeSet1.setTypeface(null, Typeface.BOLD);
            } else if (knltbTournamentMatch.getSets().get(0).getHome() < knltbTournamentMatch.getSets().get(0).getAway()) {
                awayWins++;
                viewHolder.tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }

            // Sets are read in order and only while present, so at most three are shown and any
            // later entries are ignored. For example, 6-4, 3-6, 7-5 gives homeWins 2 and awayWins
            // 1.
            if (knltbTournamentMatch.getSets().size() > 1) {
                viewHolder.tvHomeSet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getHome()));
                viewHolder.tvAwaySet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getAway()));
                if (knltbTournamentMatch.getSets().get(1).getHome() > knltbTournamentMatch.getSets().get(1).getAway()) {
                    homeWins++;
                    viewHolder.tvHomeSet2.setTypeface(null, Typeface.BOLD);
                } else if (knltbTournamentMatch.getSets().get(1).getHome() < knltbTournamentMatch.getSets().get(1).getAway()) {
                    awayWins++;
                    viewHolder.tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }

                if (knltbTournamentMatch.getSets().size() > 2) {
                    viewHolder.tvHomeSet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getHome()));
                    viewHolder.tvAwaySet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getAway()));
                    if (knltbTournamentMatch.getSets().get(2).getHome() > knltbTournamentMatch.getSets().get(2).getAway()) {
                        homeWins++;
                        viewHolder.tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    } else if (knltbTournamentMatch.getSets().get(2).getHome() < knltbTournamentMatch.getSets().get(2).getAway()) {
                        awayWins++;
                        viewHolder.tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        } else {
            // With no sets all score cells are hidden, and both win counts stay 0, so no names end
            // up bold.
            viewHolder.tvHomeSet1.setVisibility(View.GONE);
            viewHolder.tvHomeSet2.setVisibility(View.GONE);
            viewHolder.tvHomeSet3.setVisibility(View.GONE);
            viewHolder.tvAwaySet1.setVisibility(View.GONE);
            viewHolder.tvAwaySet2.setVisibility(View.GONE);
            viewHolder.tvAwaySet3.setVisibility(View.GONE);
        }
        // Names are reset to normal weight on every bind, before the winner is bolded, so bolding
        // from an earlier match does not carry over.
        viewHolder.tvHome1.setTypeface(null, Typeface.NORMAL);
        viewHolder.tvHome2.setTypeface(null, Typeface.NORMAL);
        viewHolder.tvAway1.setTypeface(null, Typeface.NORMAL);
        viewHolder.tvAway2.setTypeface(null, Typeface.NORMAL);
        // Equal set wins, such as 1-1 after two sets or no sets at all, leave every name in normal
        // weight.
        if (homeWins > awayWins) {
            viewHolder.tvHome1.setTypeface(null, Typeface.BOLD);
            viewHolder.tvHome2.setTypeface(null, Typeface.BOLD);

        } else if (homeWins < awayWins) {
            viewHolder.tvAway1.setTypeface(null, Typeface.BOLD);
            viewHolder.tvAway2.setTypeface(null, Typeface.BOLD);
        }

        return convertView;
    }


    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return knltbTournamentMatches == null ? 0 : knltbTournamentMatches.size();
    }
}
