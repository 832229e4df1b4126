/*
 * Renders team matches as rows with teams, location, a cancellation mark, and either a start time
 * or a score. A date header is added wherever a match falls on a different day than the row before
 * it, so the headers group matches only when the list is in date order. The isUpcoming flag, fixed
 * at construction, picks between time mode and score mode. In score mode, the winning side is set
 * in bold by comparing the two scores as integers. The side flagged as the user's own team is
 * drawn in green, optionally under the name given at construction.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.AllUnitedTeam.AllUnitedTeamMatch;

public class AdapterTeamMatch extends ArrayAdapter<AllUnitedTeamMatch> {

    private final Context context;
    /**
     * Same list the base adapter holds, read directly for the current item and for the previous
     * item's date.
     */
    private final List<AllUnitedTeamMatch> matches;
    /**
     * True shows the start time and hides the score block; false shows the scores.
     */
    private boolean isUpcoming;
    /**
     * Only the second constructor can turn this on; when set, each match's activity code is shown
     * if present.
     */
    private boolean showSportType = false;
    /**
     * When non-empty, replaces the home or away name on the side flagged as the user's team. It
     * stays null with the second constructor.
     */
    private String teamName;

    /**
     * The list is accepted as List<?> and cast unchecked, so its elements must be
     * AllUnitedTeamMatch or reading them in getView throws a ClassCastException.
     */
    public AdapterTeamMatch(Context context, List<?> matches, boolean isUpcoming, String teamName) {
        super(context, R.layout.adapter_view_team_match, (List<AllUnitedTeamMatch>) matches);
        this.context = context;
        this.matches = (List<AllUnitedTeamMatch>) matches;
        this.isUpcoming = isUpcoming;
        this.teamName = teamName;
    }

    /**
     * Variant that can show the activity code column and never overrides a team name.
     */
    public AdapterTeamMatch(Context context, List<?> matches, boolean isUpcoming, boolean showSportType) {
        super(context, R.layout.adapter_view_team_match, (List<AllUnitedTeamMatch>) matches);
        this.context = context;
        this.matches = (List<AllUnitedTeamMatch>) matches;
        this.isUpcoming = isUpcoming;
        this.showSportType = showSportType;
    }

    @Override
    public int getCount() {
        if (matches == null) {
            return 0;
        }
        return matches.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final AllUnitedTeamMatch match = matches.get(position);

        // reuse views
        ViewHolder viewHolder;
        // A row is inflated only when none is recycled, and its child views are cached in a
        // ViewHolder stored as the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_team_match, null);
            viewHolder = new ViewHolder();
            viewHolder.rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
            viewHolder.tvHeader = (TextView) view.findViewById(R.id.tvHeader);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            viewHolder.tvActivity = (TextView) view.findViewById(R.id.tvActivity);
            viewHolder.tvCanceled = (TextView) view.findViewById(R.id.tvCanceled);
            viewHolder.tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.llScore = (LinearLayout) view.findViewById(R.id.llScore);
            viewHolder.tvTeam1 = (TextView) view.findViewById(R.id.tvTeam1);
            viewHolder.tvTeam2 = (TextView) view.findViewById(R.id.tvTeam2);
            viewHolder.tvScore1 = (TextView) view.findViewById(R.id.tvScore1);
            viewHolder.tvScore2 = (TextView) view.findViewById(R.id.tvScore2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //Check if we need to add a header
        if (position > 0 && !DateHelper.onSameDay(match.beginDate, matches.get(position - 1).beginDate)) {
            // Row 0 never gets a header. From row 1 on, a header with the date (without time)
            // appears when the day differs from the previous match, e.g. dates Sat, Sat, Sun show
            // a header only on the third row.
            viewHolder.rlHeader.setVisibility(View.VISIBLE);
            viewHolder.tvHeader.setText(DateHelper.getDateNoTime(context, match.beginDate));
        } else {
            viewHolder.rlHeader.setVisibility(View.GONE);
        }


        //bind team match object to view
        if (showSportType && match.activityCode != null) {
            // The activity code appears only when the adapter was built with showSportType and the
            // match has a code.
            viewHolder.tvActivity.setText(match.activityCode);
            viewHolder.tvActivity.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvActivity.setVisibility(View.GONE);
        }
        // The date field is hidden on every row; the date is shown only through the headers.
        viewHolder.tvDate.setVisibility(View.GONE);
        // Each optional part is set visible or gone on every bind, so recycled rows do not keep
        // the previous match's state.
        if (match.isCanceled){
            viewHolder.tvCanceled.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvCanceled.setVisibility(View.GONE);
        }
        if (match.location != null){
            viewHolder.tvLocation.setText(match.location);
            viewHolder.tvLocation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLocation.setVisibility(View.GONE);
        }

        viewHolder.tvTeam1.setText(match.homeTeam);
        viewHolder.tvTeam2.setText(match.awayTeam);

        // Both names start in the primary colour; the own-team check at the end may turn one of
        // them green.
        viewHolder.tvTeam1.setTextColor(context.getResources().getColor(R.color.txtPrimary));
        viewHolder.tvTeam2.setTextColor(context.getResources().getColor(R.color.txtPrimary));

        if (isUpcoming){
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.llScore.setVisibility(View.GONE);
            // Without an announced time, the to-be-announced string is shown instead of the clock
            // time.
            if (match.isTimeAnnounced) {
                viewHolder.tvTime.setText(DateHelper.getTimeOfDate(match.beginDate));
            } else {
                viewHolder.tvTime.setText(R.string.teams_tba);
            }
        } else {
            viewHolder.tvTime.setVisibility(View.GONE);
            viewHolder.llScore.setVisibility(View.VISIBLE);

            // Score colours and weights are reset on every bind because views are recycled.
            viewHolder.tvScore1.setTextColor(context.getResources().getColor(R.color.txtPrimary));
            viewHolder.tvScore2.setTextColor(context.getResources().getColor(R.color.txtPrimary));

            //set home team
            viewHolder.tvScore1.setText(match.homeScore);
            // The home side is bold only when its score is strictly higher, e.g. "3" against "1".
            // A draw leaves both sides normal.
            if (hasTeamWon(match.homeScore, match.awayScore)){
                viewHolder.tvTeam1.setTypeface(null, Typeface.BOLD);
                viewHolder.tvScore1.setTypeface(null, Typeface.BOLD);
            } else{
                viewHolder.tvTeam1.setTypeface(null, Typeface.NORMAL);
                viewHolder.tvScore1.setTypeface(null, Typeface.NORMAL);
            }

            //set away team
            viewHolder.tvScore2.setText(match.awayScore);
            if (hasTeamWon(match.awayScore, match.homeScore)){
                viewHolder.tvTeam2.setTypeface(null, Typeface.BOLD);
                viewHolder.tvScore2.setTypeface(null, Typeface.BOLD);
            } else{
                viewHolder.tvTeam2.setTypeface(null, Typeface.NORMAL);
                viewHolder.tvScore2.setTypeface(null, Typeface.NORMAL);
            }
        }

        // Highlighting applies only when the match is flagged for exactly one side. With both
        // flags or neither, no name is replaced and both names stay in the primary colour.
        if (!(match.isHomeTeam && match.isAwayTeam)){
            if (match.isHomeTeam){
                if (teamName != null && teamName.length() > 0) {
                    viewHolder.tvTeam1.setText(teamName);
                }
                viewHolder.tvTeam1.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
                viewHolder.tvScore1.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
            } else if (match.isAwayTeam){
                if (teamName != null && teamName.length() > 0) {
                    viewHolder.tvTeam2.setText(teamName);
                }
                viewHolder.tvTeam2.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
                viewHolder.tvScore2.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
            }
        }

        return view;
    }

    /**
     * Parses both scores as integers and returns whether the first is strictly greater. A null or
     * non-numeric score throws, which is recorded to Crashlytics and counted as not won, so rows
     * without results show no bold side.
     */
    private boolean hasTeamWon(String thisScore, String otherScore){
        boolean won = false;

        try {
            int thisScoreValue = Integer.parseInt(thisScore);
            int otherScoreValue = Integer.parseInt(otherScore);
            if (thisScoreValue > otherScoreValue){
                won = true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return won;
    }

    /**
     * Holds the child views looked up once per inflated row.
     */
    static class ViewHolder {
        public RelativeLayout rlHeader;
        public TextView tvHeader;
        public TextView tvDate;
        public TextView tvActivity;
        public TextView tvCanceled;
        public TextView tvLocation;
        public TextView tvTime;
        public LinearLayout llScore;
        public TextView tvTeam1;
        public TextView tvTeam2;
        public TextView tvScore1;
        public TextView tvScore2;
    }
}
