/*
 * Lists memberships as rows with a name, avatar letters, an optional avatar image and a subtitle
 * of tennis ratings. getView recycles rows through a holder and hides the place column of the
 * shared membership layout. It shows the subtitle only when getRatings returns non-empty text.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;

public class AdapterTennisMemberships extends ArrayAdapter<AppendedMembership> {

    private final Context context;
    private final List<AppendedMembership> memberships;

    public AdapterTennisMemberships(Context context, List<AppendedMembership> values) {
        super(context, R.layout.adapter_view_membership, values);

        this.context = context;
        this.memberships = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AppendedMembership membership = memberships.get(position);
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
        // The shared layout has a place column used by the standing list; it is not used here.
        holder.tvFirstChar.setVisibility(View.GONE);
        holder.tvTitle.setText(MembershipHelper.getFullName(context, membership));
        holder.tvAvatar.setText(MembershipHelper.getAvatarLetters(membership));

        String avatarUrl = MembershipHelper.getAvatarUrl(context, membership, true);
        // Without a URL the image is hidden and the avatar letters set above remain.
        if (avatarUrl != null) {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageURI(avatarUrl);
        } else {
            holder.imgAvatar.setVisibility(View.GONE);
        }

        String ratings = getRatings(membership);
        // A null or empty rating text hides the subtitle so rows without ratings have no empty
        // line.
        if (TextUtils.isEmpty(ratings)) {
            holder.tvSub.setVisibility(View.GONE);
        } else {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSub.setText(ratings);
        }

        return rowView;
    }

    /**
     * Builds a label-and-rating part for single and for double, joined with common_separate_space.
     * If both exist they are joined with common_separate_dot; if only one exists it is returned
     * alone. Example: only a double rating gives just the double label with its rating.
     */
    private String getRatings(AppendedMembership membership) {
        String single = null;
        String dbl = null;

        // A null membership leaves both parts null, so the method returns null.
        if (membership != null && !TextUtils.isEmpty(membership.tennisRatingSingle)) {
            single = context.getString(R.string.common_separate_space, context.getString(R.string.tennis_search_single), membership.tennisRatingSingle);
        }
        if (membership != null && !TextUtils.isEmpty(membership.tennisRatingDouble)) {
            dbl = context.getString(R.string.common_separate_space, context.getString(R.string.tennis_search_double), membership.tennisRatingDouble);
        }

        if (single != null && dbl != null) {
            return context.getString(R.string.common_separate_dot, single, dbl);
        } else if (single != null) {
            return single;
        }
        // Returns null when neither rating is present.
        return dbl;
    }

    @Override
    public int getCount() {
        if (memberships == null)
            return 0;

        // A null list gives zero rows.
        return memberships.size();
    }

    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
    }
}
