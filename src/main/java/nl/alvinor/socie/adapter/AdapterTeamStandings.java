/*
 * Draws a pool standings table with one row per line: position, team name, and columns for played,
 * won, drawn, lost, penalty points, points and goals. Each column is shown or hidden per row
 * depending on whether the line carries that value. Played, points and goals fall back between
 * alternative fields. Rows alternate background colours, and the home team's row is drawn green
 * unless the table holds several home teams, in which case every row uses the default colours.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine;

public class AdapterTeamStandings extends ArrayAdapter<AllUnitedTeamPoolStandingLine> {

    private final Context context;
    private final List<AllUnitedTeamPoolStandingLine> standings;
    /**
     * When true, no row is highlighted, even one flagged as the home team.
     */
    private final boolean hasMultipleHomeTeams;

    public AdapterTeamStandings(Context context, List<AllUnitedTeamPoolStandingLine> standings, boolean hasMultipleHomeTeams) {
        super(context, R.layout.adapter_view_team_standing, standings);
        this.context = context;
        this.standings = standings;
        this.hasMultipleHomeTeams = hasMultipleHomeTeams;
    }

    @Override
    public int getCount() {
        // A null standings list gives an empty table instead of an exception.
        if (standings == null) {
            return 0;
        }
        return standings.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final AllUnitedTeamPoolStandingLine standing = standings.get(position);

        // reuse views
        ViewHolder viewHolder;
        // A row is inflated only when none is recycled, and its cells are cached in a ViewHolder
        // stored as the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_team_standing, null);
            viewHolder = new ViewHolder();
            viewHolder.llContainer = (LinearLayout)view.findViewById(R.id.llContainer);
            viewHolder.tvPosition = (TextView)view.findViewById(R.id.tvPosition);
            viewHolder.tvTeam = (TextView)view.findViewById(R.id.tvTeam);
            viewHolder.tvPlayed = (TextView)view.findViewById(R.id.tvPlayed);
            viewHolder.tvWon = (TextView)view.findViewById(R.id.tvWon);
            viewHolder.tvDraw = (TextView)view.findViewById(R.id.tvDraw);
            viewHolder.tvLost = (TextView)view.findViewById(R.id.tvLost);
            viewHolder.tvPenaltyPoints = (TextView)view.findViewById(R.id.tvPenaltyPoints);
            viewHolder.tvPoints = (TextView)view.findViewById(R.id.tvPoints);
            viewHolder.tvGoals = (TextView)view.findViewById(R.id.tvGoals);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //bind team standing object to view
        if ((position % 2) == 0) {
            // Even positions (0, 2, 4, …) take the row background colour and odd ones white,
            // giving alternating stripes.
            viewHolder.llContainer.setBackgroundResource(R.color.bg_row);
        } else {
            viewHolder.llContainer.setBackgroundResource(R.color.white);
        }

        // The position is prefixed with "#", e.g. 3 becomes "#3".
        viewHolder.tvPosition.setText("#" + standing.position);
        viewHolder.tvTeam.setText(standing.teamName);
        // All columns are made visible first because a recycled row may have hidden some; the
        // checks below hide only those without data.
        viewHolder.tvPlayed.setVisibility(View.VISIBLE);
        viewHolder.tvWon.setVisibility(View.VISIBLE);
        viewHolder.tvDraw.setVisibility(View.VISIBLE);
        viewHolder.tvLost.setVisibility(View.VISIBLE);
        viewHolder.tvPenaltyPoints.setVisibility(View.VISIBLE);
        viewHolder.tvPoints.setVisibility(View.VISIBLE);
        viewHolder.tvGoals.setVisibility(View.VISIBLE);

        if (standing.totalMatches != null){
            // totalMatches is preferred and matches is the fallback; with neither, the played
            // column is hidden.
            viewHolder.tvPlayed.setText(standing.totalMatches);
        } else if (standing.matches != null){
            viewHolder.tvPlayed.setText(standing.matches);
        } else {
            viewHolder.tvPlayed.setVisibility(View.GONE);
        }

        if (standing.won != null) {
            viewHolder.tvWon.setText(standing.won);
        } else {
            viewHolder.tvWon.setVisibility(View.GONE);
        }

        if (standing.draw != null) {
            viewHolder.tvDraw.setText(standing.draw);
        } else {
            viewHolder.tvDraw.setVisibility(View.GONE);
        }

        if (standing.lost != null) {
            viewHolder.tvLost.setText(standing.lost);
        } else {
            viewHolder.tvLost.setVisibility(View.GONE);
        }

        if (standing.penaltyPoints != null) {
            viewHolder.tvPenaltyPoints.setText(standing.penaltyPoints);
        } else {
            viewHolder.tvPenaltyPoints.setVisibility(View.GONE);
        }

        if (standing.totalPoints != null) {
            // totalPoints is preferred over points; with neither, the points column is hidden.
            viewHolder.tvPoints.setText(standing.totalPoints);
        } else if (standing.points != null) {
            viewHolder.tvPoints.setText(standing.points);
        } else {
            viewHolder.tvPoints.setVisibility(View.GONE);
        }

        if (standing.goalsFor != null && standing.goalsAgainst != null) {
            // With both goal counts, the column reads for/against, e.g. 12 and 5 give "12/5".
            // Otherwise the average is shown, or the column is hidden when that is missing too.
            viewHolder.tvGoals.setText(standing.goalsFor + "/" + standing.goalsAgainst);
        } else if (standing.average != null) {
            viewHolder.tvGoals.setText(standing.average);
        } else {
            viewHolder.tvGoals.setVisibility(View.GONE);
        }

        //mark home team in standing
        if (!hasMultipleHomeTeams && standing.isHomeTeam){
            // Only with a single home team in the table is the flagged row coloured. Every other
            // row, and every row when several home teams exist, gets the default colours, so a
            // recycled row loses an earlier highlight.
            setRowHighlight(viewHolder);
        } else {
            setRowDefault(viewHolder);
        }

        return view;
    }

    /**
     * Colours every cell of the row green, including columns that are currently hidden.
     */
    private void setRowHighlight(ViewHolder standingsRow){
        standingsRow.tvPosition.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvTeam.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvPlayed.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvWon.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvDraw.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvLost.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvPenaltyPoints.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvPoints.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
        standingsRow.tvGoals.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
    }

    /**
     * Restores the normal look: team name and points in the primary text colour, all other cells
     * in the secondary colour.
     */
    private void setRowDefault(ViewHolder standingsRow){
        standingsRow.tvPosition.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        standingsRow.tvTeam.setTextColor(context.getResources().getColor(R.color.txtPrimary));
        standingsRow.tvPlayed.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        standingsRow.tvWon.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        standingsRow.tvDraw.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        standingsRow.tvLost.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        standingsRow.tvPenaltyPoints.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        standingsRow.tvPoints.setTextColor(context.getResources().getColor(R.color.txtPrimary));
        standingsRow.tvGoals.setTextColor(context.getResources().getColor(R.color.txtSecondary));
    }

    /**
     * Holds the table cells looked up once per inflated row.
     */
    static class ViewHolder {
        public LinearLayout llContainer;
        public TextView tvPosition;
        public TextView tvTeam;
        public TextView tvPlayed;
        public TextView tvWon;
        public TextView tvDraw;
        public TextView tvLost;
        public TextView tvPenaltyPoints;
        public TextView tvPoints;
        public TextView tvGoals;
    }
}
