/*
 * Lists a team's program of matches using the same row layout as the team-match list. Each row
 * shows the date, home and away names and, in the two labels, the begin time and court type. Rows
 * are recycled through a ViewHolder in the view tag. The current team's name is bolded by a
 * case-insensitive id match, and a date header appears on the first row and wherever the day
 * changes from the previous entry.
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
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;

public class AdapterKnltbTeamProgram extends ArrayAdapter<KnltbTeamProgram> {

    private final Context context;
    /**
     * Holds program entries despite its name; getView and getCount read it directly.
     */
    private final List<KnltbTeamProgram> knltbTeamMatches;
    private String currentTeamId;

    static class ViewHolder {

        public LinearLayout llHeader;

        public TextView tvDate;
        public TextView tvHome;
        public TextView tvAway;

        public TextView tvLabelTop;
        public TextView tvLabelBottom;

    }

    public AdapterKnltbTeamProgram(Context context, List<KnltbTeamProgram> knltbTeamProgram,String currentTeamId) {
        // Uses the team-match row layout, so the labels that hold points in that list hold time
        // and court type here.
        super(context, R.layout.adapter_view_knltb_team_match, knltbTeamProgram);
        this.context = context;
        this.knltbTeamMatches = knltbTeamProgram;
        this.currentTeamId = currentTeamId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final KnltbTeamProgram knltbTeamMatch = knltbTeamMatches.get(position);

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

        // Reset before bolding because rows are recycled; home is tested first, so only home is
        // bolded when both ids match.
        holder.tvHome.setTypeface(null, Typeface.NORMAL);
        holder.tvAway.setTypeface(null, Typeface.NORMAL);
        if (knltbTeamMatch.getHomeTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvHome.setTypeface(null, Typeface.BOLD);
        } else if (knltbTeamMatch.getAwayTeamId().equalsIgnoreCase(currentTeamId)) {
            holder.tvAway.setTypeface(null, Typeface.BOLD);
        }

        holder.tvDate.setText(DateHelper.getDateNoTime(context, knltbTeamMatch.getMatchDate()));
        holder.tvHome.setText(knltbTeamMatch.getHomeTeamName());
        holder.tvAway.setText(knltbTeamMatch.getAwayTeamName());

        // Without a begin date both labels are cleared, even if a court type is known.
        if (knltbTeamMatch.getBeginDate() != null) {
            holder.tvLabelTop.setText(DateHelper.getTimeOfDate(knltbTeamMatch.getBeginDate()));
            holder.tvLabelBottom.setText(knltbTeamMatch.getCourtType());
        } else {
            holder.tvLabelTop.setText(null);
            holder.tvLabelBottom.setText(null);
        }

        // The header is visible on the first row and on each row whose match date is on a
        // different day from the previous entry; otherwise it is hidden.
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

    /**
     * A null list yields 0 rows, so getView is never asked for an item.
     */
    @Override
    public int getCount() {
        if (knltbTeamMatches == null) {
            return 0;
        }
        return knltbTeamMatches.size();
    }

}
