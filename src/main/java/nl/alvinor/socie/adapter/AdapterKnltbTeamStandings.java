/*
 * Shows a league standings table with one row per team: position, name, matches played, matches
 * won and points. Rows are recycled through a ViewHolder stored in the view tag. The row whose id
 * equals currentTeamId, ignoring case, gets a bold name. The column header is shown only above the
 * first row, and rows alternate between two background colours.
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
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;

public class AdapterKnltbTeamStandings extends ArrayAdapter<KnltbTeamStanding> {

    private final Context context;
    private final List<KnltbTeamStanding> knltbTeamStandings;
    /**
     * Matched without regard to case against each standing's id to find the row to bold.
     */
    private String currentTeamId;

    static class ViewHolder {

        public LinearLayout llHeader;
        public LinearLayout llStanding;

        public TextView tvPosition;
        public TextView tvName;
        public TextView tvPlayed;
        public TextView tvWon;
        public TextView tvPoints;

    }

    public AdapterKnltbTeamStandings(Context context, List<KnltbTeamStanding> knltbTeamStandings,String currentTeamId) {
        super(context, R.layout.adapter_view_knltb_team_standing, knltbTeamStandings);
        this.context = context;
        this.knltbTeamStandings = knltbTeamStandings;
        this.currentTeamId = currentTeamId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final KnltbTeamStanding knltbTeamStanding = knltbTeamStandings.get(position);

        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.adapter_view_knltb_team_standing, null);
            viewHolder = new ViewHolder();

            viewHolder.llHeader = rowView.findViewById(R.id.llHeader);
            viewHolder.llStanding = rowView.findViewById(R.id.llStanding);

            viewHolder.tvPosition = rowView.findViewById(R.id.tvPosition);
            viewHolder.tvName = rowView.findViewById(R.id.tvName);
            viewHolder.tvPlayed = rowView.findViewById(R.id.tvPlayed);
            viewHolder.tvWon = rowView.findViewById(R.id.tvWon);
            viewHolder.tvPoints = rowView.findViewById(R.id.tvPoints);


            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Both branches set the typeface, so a recycled row never keeps bold from another team.
        if (knltbTeamStanding.getId().equalsIgnoreCase(currentTeamId)) {
            holder.tvName.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tvName.setTypeface(null, Typeface.NORMAL);
        }

        holder.tvPosition.setText(String.valueOf(knltbTeamStanding.getTeamPosition()));
        holder.tvName.setText(knltbTeamStanding.getTeamName());

        holder.tvPlayed.setText(knltbTeamStanding.getMatchesPlayed());
        holder.tvWon.setText(knltbTeamStanding.getMatchesWon());
        holder.tvPoints.setText(String.valueOf(knltbTeamStanding.getPointsWon()));

        // The header acts as a column heading for the table, so only position 0 shows it; every
        // other row hides it, even when recycled from the first row.
        if (position == 0) {
            holder.llHeader.setVisibility(View.VISIBLE);
        } else {
            holder.llHeader.setVisibility(View.GONE);
        }

        // Colours go by list position: positions 0 and 2 get white, 1 and 3 get the secondary
        // colour. Both branches set a colour, so recycled rows are always repainted.
        if (position % 2 == 0) {
            holder.llStanding.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.llStanding.setBackgroundColor(context.getResources().getColor(R.color.secondary));
        }


        return rowView;
    }

    /**
     * A null list yields 0 rows, so getView never reads from it.
     */
    @Override
    public int getCount() {
        if (knltbTeamStandings == null) {
            return 0;
        }
        return knltbTeamStandings.size();
    }

}
