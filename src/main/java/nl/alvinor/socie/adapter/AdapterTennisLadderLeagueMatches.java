/*
 * Fills a list with ladder-league matches, one row per match, showing the date, both players'
 * names and their results. getView recycles rows through a ViewHolder stored as the view tag. It
 * shows a section header on any row whose challenge status differs from the row before it. The
 * signed-in user's name is coloured green by comparing external references against DataController.
 * Headers appear at every change of status, so the list has to be grouped into a run of challenges
 * and a run of played matches for each section to be headed once.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.LadderLeagueStanding;

public class AdapterTennisLadderLeagueMatches extends ArrayAdapter<LadderLeagueStanding.LadderLeagueMatch> {

    /**
     * Compared case-insensitively; any other status, including null, counts as a played match.
     */
    private static final String STATUS_CHALLENGE = "UITDAGING";

    private final Context context;
    private final List<LadderLeagueStanding.LadderLeagueMatch> matches;

    public AdapterTennisLadderLeagueMatches(Context context, String coursecode, List<LadderLeagueStanding.LadderLeagueMatch> values) {
        super(context, R.layout.adapter_view_ladder_league_match, values);

        this.context = context;
        this.matches = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LadderLeagueStanding.LadderLeagueMatch match = matches.get(position);
        View rowView = convertView;

        // A row is inflated and its holder built only when no recycled view is given; recycled
        // rows already carry a holder in their tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_ladder_league_match, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvHeader = (TextView) rowView.findViewById(R.id.tvHeader);
            viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            viewHolder.tvName1 = (TextView) rowView.findViewById(R.id.tvName1);
            viewHolder.tvScore1 = (TextView) rowView.findViewById(R.id.tvScore1);
            viewHolder.tvName2 = (TextView) rowView.findViewById(R.id.tvName2);
            viewHolder.tvScore2 = (TextView) rowView.findViewById(R.id.tvScore2);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // the list's own header shows the section of the first row; a row starting the next section shows it here
        if (position > 0 && isChallenge(match) != isChallenge(matches.get(position - 1))) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(isChallenge(match) ? R.string.ladderleague_challenges : R.string.ladderleague_played);
        } else {
            // Recycled rows may have shown a header before, so it is hidden explicitly.
            holder.tvHeader.setVisibility(View.GONE);
        }

        holder.tvDate.setText(DateHelper.getDateNoTime(context, match.beginDate));

        holder.tvName1.setText(MembershipHelper.getFullName(context, match.challengerAppendedMembership));
        holder.tvName2.setText(MembershipHelper.getFullName(context, match.challengedAppendedMembership));
        holder.tvName1.setTextColor(getNameColor(match.challengerAppendedMembership));
        holder.tvName2.setTextColor(getNameColor(match.challengedAppendedMembership));

        holder.tvScore1.setText(match.challengerResult);
        holder.tvScore2.setText(match.challengedResult);

        return rowView;
    }

    private static boolean isChallenge(LadderLeagueStanding.LadderLeagueMatch match) {
        return STATUS_CHALLENGE.equalsIgnoreCase(match.challengeStatus);
    }

    private int getNameColor(AppendedMembership membership) {
        // A null membership, or one without a reference, fails the check and gets the normal text
        // colour.
        String userMembershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
        if (membership != null && membership.externalReference != null && membership.externalReference.equalsIgnoreCase(userMembershipExternalReference)) {
            return context.getResources().getColor(R.color.btnPrimaryGreen);
        }
        return context.getResources().getColor(R.color.txtPrimary);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing on size().
        if (matches == null)
            return 0;

        return matches.size();
    }

    static class ViewHolder {
        public TextView tvHeader;
        public TextView tvDate;
        public TextView tvName1;
        public TextView tvScore1;
        public TextView tvName2;
        public TextView tvScore2;
    }
}
