/*
 * Lists memberships, each row showing a full name and avatar letters. A member who is visible also
 * gets an avatar image when MembershipHelper supplies a URL. A null or hidden member gets no image
 * and a subtitle saying the profile is hidden.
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
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;

public class AdapterRespondents extends ArrayAdapter<AppendedMembership> {

    private final Context context;
    private List<AppendedMembership> members;

    public AdapterRespondents(Context context, List<AppendedMembership> values) {
        super(context, R.layout.adapter_view_membership, values);

        this.context = context;
        this.members = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AppendedMembership member = members.get(position);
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
        holder.tvTitle.setText(MembershipHelper.getFullName(context, member));

        // Image and subtitle are hidden on every bind, so a recycled row that showed a visible
        // member's photo or a hidden-member note does not carry it over.
        holder.imgAvatar.setVisibility(View.GONE);
        holder.tvAvatar.setText(MembershipHelper.getAvatarLetters(member));

        holder.tvSub.setVisibility(View.GONE);

        // A null member fails this check and is treated as hidden. A visible member whose avatar
        // URL is null keeps only the letters.
        if (member != null && member.isVisible) {
            final String avatarUrl = MembershipHelper.getAvatarUrl(context, member, true);
            if (avatarUrl != null) {
                holder.imgAvatar.setVisibility(View.VISIBLE);
                holder.imgAvatar.setImageURI(avatarUrl);
            } else {
                holder.imgAvatar.setVisibility(View.GONE);
            }
        } else {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSub.setText(R.string.members_profile_hidden);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        if (members == null)
            return 0;

        return members.size();
    }

    @Override
    public AppendedMembership getItem(int position) {
        // An empty list returns null for any position. Otherwise the position must be in range, or
        // get throws.
        if (members.size() > 0)
            return members.get(position);

        return null;
    }

    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
    }
}
