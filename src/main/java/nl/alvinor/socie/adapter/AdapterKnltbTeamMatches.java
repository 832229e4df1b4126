/*
 * Lists team matches with their date, home and away team names and the points each team scored.
 * getView reuses rows through a ViewHolder kept in the view tag and resets the typefaces on each
 * bind. Any team whose id equals currentTeamId, ignoring case, is bolded, and so is the side with
 * more points. A date header is shown on the first row and on every row whose match falls on a
 * different day from the row before it.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;

public class AdapterKnltbTeamMatches extends ArrayAdapter<KnltbTeamMatch> {

    private final Context context;
    private final List<KnltbTeamMatch> knltbTeamMatches;
    /**
     * Compared without regard to case against each match's home and away team ids.
     */
    private String currentTeamId;

    static class ViewHolder {

        public LinearLayout llHeader;

        public TextView tvDate;
        public TextView tvHome;
        public TextView tvAway;

        public TextView tvLabelTop;
        public TextView tvLabelBottom;

    }

    public AdapterKnltbTeamMatches(Context context, List<KnltbTeamMatch> knltbTeamMatches,String currentTeamId) {
        super(context, R.layout.adapter_view_knltb_team_match, knltbTeamMatches);
        this.context = context;
        this.knltbTeamMatches = knltbTeamMatches;
        this.currentTeamId = currentTeamId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final KnltbTeamMatch knltbTeamMatch = knltbTeamMatches.get(position);

        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.adapter_view_knltb_team_match, null);
            viewHolder = new ViewHolder();

            viewHolder.llHeader = rowView.findViewById(R.id.llHeader);

            viewHolder.tvDate = rowView.findViewById(R.id.tvDate);
            viewHolder.tvHome = rowView.findViewById(R.id.tvHome);
            viewHolder.tvAway = rowView.findViewById(R.id.tvAway);
            viewHolder.tvLabelTop = rowView.findViewById(R.id.tvLabelTop);
            viewHolder.tvLabelBottom = rowView.findViewById(R.id.tvLabelBottom);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Both names are reset first because recycled rows may still carry bold from another
        // match.
        holder.tvHome.setTypeface(null, Typeface.NORMAL);
        holder.tvAway.setTypeface(null, Typeface.NORMAL);
        // Home is tested first, so if both ids match, only the home name is bolded.
        if (knltbTeamMatch.getHomeTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvHome.setTypeface(null, Typeface.BOLD);
        } else if (knltbTeamMatch.getAwayTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvAway.setTypeface(null, Typeface.BOLD);
        }

        holder.tvDate.setText(DateHelper.getDateNoTime(context, knltbTeamMatch.getMatchDate()));
        holder.tvHome.setText(knltbTeamMatch.getHomeTeamName());
        holder.tvAway.setText(knltbTeamMatch.getAwayTeamName());

        // A score is shown only when both points are present; otherwise the labels are cleared so
        // recycled text does not linger.
        if (knltbTeamMatch.getHomeTeamPoints() != null && knltbTeamMatch.getAwayTeamPoints() != null) {
            holder.tvLabelTop.setTypeface(null, Typeface.NORMAL);
            holder.tvLabelBottom.setTypeface(null, Typeface.NORMAL);

            // A 0-0 score is shown as dashes rather than zeros.
            if (knltbTeamMatch.getHomeTeamPoints() == 0 && knltbTeamMatch.getAwayTeamPoints() == 0) {
                holder.tvLabelTop.setText("-");
                holder.tvLabelBottom.setText("-");
            } else {
                holder.tvLabelTop.setText(String.valueOf(knltbTeamMatch.getHomeTeamPoints()));
                holder.tvLabelBottom.setText(String.valueOf(knltbTeamMatch.getAwayTeamPoints()));
                // For 5-3 the top (home) label is bolded. Equal non-zero points such as 4-4 match
                // neither branch and stay normal from the reset above.
                if (knltbTeamMatch.getHomeTeamPoints() > knltbTeamMatch.getAwayTeamPoints()) {
                    holder.tvLabelTop.setTypeface(null, Typeface.BOLD);
                    holder.tvLabelBottom.setTypeface(null, Typeface.NORMAL);
                } else if (knltbTeamMatch.getHomeTeamPoints() < knltbTeamMatch.getAwayTeamPoints()) {
                    holder.tvLabelTop.setTypeface(null, Typeface.NORMAL);
                    holder.tvLabelBottom.setTypeface(null, Typeface.BOLD);
                }
            }
        } else {
            holder.tvLabelTop.setText(null);
            holder.tvLabelBottom.setText(null);
        }

        // The header is shown on the first row and on rows that begin a new day compared with the
        // previous item. Rows in between hide it, so it groups only consecutive matches on the
        // same day.
        if (position == 0) {
            holder.llHeader.setVisibility(View.VISIBLE);
        } else {
            if (!(DateHelper.onSameDay(knltbTeamMatches.get(position - 1).getMatchDate(), knltbTeamMatch.getMatchDate()))) {
                holder.llHeader.setVisibility(View.VISIBLE);
            } else {
                holder.llHeader.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        if (knltbTeamMatches == null) {
            return 0;
        }
        return knltbTeamMatches.size();
    }

}
