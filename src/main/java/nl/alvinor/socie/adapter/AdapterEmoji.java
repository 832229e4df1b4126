/*
 * List adapter for the reactions on an item. Each Like row shows the reacting member's full name,
 * avatar and emoji. Only the membership avatar block is used, and the group avatar block and the
 * date line are hidden on every bind. updateData swaps in a new list, which getCount, getItem and
 * getView then read.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Like;

public class AdapterEmoji extends ArrayAdapter<Like> {

    private final Context context;
    /**
     * This field is not final so that updateData can replace it. The parent ArrayAdapter keeps the
     * list that was passed to its constructor.
     */
    private List<Like> likes;

    public AdapterEmoji(@NonNull Context context, @NonNull List<Like> objects) {
        super(context, R.layout.adapter_view_emoji, objects);
        this.context = context;
        this.likes = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Like like = likes.get(position);

        View view = convertView;

        // A new row is inflated once and its holder is stored in the tag; a recycled row skips
        // this and reuses that holder.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_emoji, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);
            viewHolder.tvEmoji = convertView.findViewById(R.id.tvEmoji);
            viewHolder.rlAvatarMembership = convertView.findViewById(R.id.rlAvatarMembership);
            viewHolder.rlAvatarGroup = convertView.findViewById(R.id.rlAvatarGroup);

            convertView.setTag(viewHolder);
        }

        // view holder
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Group specific view elements
        viewHolder.rlAvatarGroup.setVisibility(View.GONE);

        // The name and the avatar letters both come from the like's appended membership through
        // MembershipHelper.
        viewHolder.tvName.setText(MembershipHelper.getFullName(context, like.appendedMembership));
        // The date is set on each bind and then hidden further down, so rows show only the name,
        // avatar and emoji.
        viewHolder.tvSub.setText(DateHelper.getSimpleDateFormat(context, like.getCreated()));
        viewHolder.tvEmoji.setText(like.emoji);

        // Membership specific view elements
        viewHolder.rlAvatarMembership.setVisibility(View.VISIBLE);

        ((TextView) viewHolder.rlAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(like.appendedMembership));

        // With a URL the image view is shown. Without one it is hidden so that a recycled row
        // drops the previous member's photo, while the avatar letters set above stay.
        String avatarUrl = MembershipHelper.getAvatarUrl(context, like.appendedMembership, true);
        if (avatarUrl != null) {
            viewHolder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
            ((SimpleDraweeView) viewHolder.rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
        } else {
            viewHolder.rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        }

        viewHolder.tvSub.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * This only swaps the reference and does not call notifyDataSetChanged, so the list on screen
     * changes the next time it is redrawn.
     */
    public void updateData(List<Like> likes) {
        this.likes = likes;
    }

    @Override
    public int getCount() {
        if (likes == null) return 0;
        return likes.size();
    }

    @Override
    public Like getItem(int position) {
        // Returns null for an empty list; otherwise it reads the position straight from the
        // current list.
        if (likes.size() > 0) {
            return likes.get(position);
        }
        return null;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public TextView tvEmoji;
        public RelativeLayout rlAvatarMembership;
        public RelativeLayout rlAvatarGroup;
    }
}
