/*
 * Renders a ladder-league standing: each row shows a participant's place, name and avatar, plus a
 * note when a challenge links them to the user. The place is position + 1, or the participant's
 * level + 1 when the standing stored in DataController for coursecode has type PYRAMID. It is
 * visible only on the first row of each run of equal places. The standing and challenge state are
 * read again from DataController and LadderLeagueHelper every time a row is bound.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LadderLeagueHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.LadderLeagueStanding;

public class AdapterTennisLadderLeagueStanding extends ArrayAdapter<LadderLeagueStanding.LadderLeagueMembership> {

    private final Context context;
    /**
     * Key for the standing and challenge lookups in DataController and LadderLeagueHelper.
     */
    private final String coursecode;
    private final List<LadderLeagueStanding.LadderLeagueMembership> participants;

    public AdapterTennisLadderLeagueStanding(Context context, String coursecode, List<LadderLeagueStanding.LadderLeagueMembership> values) {
        super(context, R.layout.adapter_view_membership, values);

        this.context = context;
        this.coursecode = coursecode;
        this.participants = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LadderLeagueStanding.LadderLeagueMembership participant = participants.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_membership, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvFirstChar = (TextView) rowView.findViewById(R.id.tvFirstChar);
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) rowView.findViewById(R.id.tvSub);
            viewHolder.imgAvatar = (SimpleDraweeView) rowView.findViewById(R.id.imgAvatar);
            viewHolder.tvAvatar = (TextView) rowView.findViewById(R.id.tvAvatar);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // the place (ladder) or level (pyramid), shown where it changes
        String place = getPlace(position);
        // Example for a pyramid with levels 0, 0, 1: rows show 1, a hidden place, then 2;
        // INVISIBLE keeps the place's space so names stay aligned.
        if (position > 0 && place.equals(getPlace(position - 1))) {
            holder.tvFirstChar.setVisibility(View.INVISIBLE);
        } else {
            holder.tvFirstChar.setVisibility(View.VISIBLE);
        }
        holder.tvFirstChar.setText(place);

        holder.tvTitle.setText(MembershipHelper.getFullName(context, participant.appendedMembership));
        // Avatar letters are always set, even when an image URL is shown as well.
        holder.tvAvatar.setText(MembershipHelper.getAvatarLetters(participant.appendedMembership));

        String avatarUrl = MembershipHelper.getAvatarUrl(context, participant.appendedMembership, true);
        // A null URL hides the image view, so only the letters remain.
        if (avatarUrl != null) {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageURI(avatarUrl);
        } else {
            holder.imgAvatar.setVisibility(View.GONE);
        }

        // a challenge between the user and this participant that still has to be played
        holder.tvSub.setVisibility(View.GONE);
        if (DataController.getInstance().getLadderLeagueStanding(coursecode) != null && participant.externalReference != null) {
            // isChallenged is checked first, so if both checks are true only the challenged text
            // shows.
            if (LadderLeagueHelper.isChallenged(coursecode, participant.externalReference)) {
                holder.tvSub.setVisibility(View.VISIBLE);
                holder.tvSub.setText(R.string.ladderleague_challenged);
            } else if (LadderLeagueHelper.isChallenger(coursecode, participant.externalReference)) {
                holder.tvSub.setVisibility(View.VISIBLE);
                holder.tvSub.setText(R.string.ladderleague_challenged_you);
            }
        }

        return rowView;
    }

    private String getPlace(int position) {
        LadderLeagueStanding standing = DataController.getInstance().getLadderLeagueStanding(coursecode);
        // With no standing, no preferences or any type other than PYRAMID, ladder numbering by
        // list position is used.
        if (standing != null && standing.preferences != null && "PYRAMID".equalsIgnoreCase(standing.preferences.type)) {
            // Levels are zero-based, so level 0 is shown as 1.
            return String.valueOf(participants.get(position).level + 1);
        }
        return String.valueOf(position + 1);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (participants == null)
            return 0;

        return participants.size();
    }

    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
    }
}
