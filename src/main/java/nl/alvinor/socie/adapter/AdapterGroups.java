/*
 * List adapter for the groups returned by the teams module, showing each group's name, member
 * count and avatar. Each row reads the AppendedGroup nested in its response item and formats it
 * through GroupHelper. Rows are recycled through a ViewHolder kept in the view tag.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

public class AdapterGroups extends ArrayAdapter<TeamsModuleGroupsResponse> {

    private final Context context;
    private final List<TeamsModuleGroupsResponse> groups;

    public AdapterGroups(@NonNull Context context, @NonNull List<TeamsModuleGroupsResponse> objects) {
        super(context, R.layout.adapter_view_group, objects);
        this.context = context;
        this.groups = objects;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Rows read only the nested appendedGroup of each response item.
        final AppendedGroup appendedGroup = groups.get(position).appendedGroup;

        View view = convertView;

        // A new row is inflated and its holder is stored in the tag; a recycled row already
        // carries that holder.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_group, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvTitle = convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);
            viewHolder.tvAvatar = convertView.findViewById(R.id.tvAvatar);
            viewHolder.imgAvatar = convertView.findViewById(R.id.imgAvatar);

            convertView.setTag(viewHolder);
        }

        // view holder
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvTitle.setText(GroupHelper.getName(context, appendedGroup));

        viewHolder.tvSub.setText("");
        // Exactly one member uses the singular text. Any other count, including 0, uses the plural
        // form with the number, so a count of 12 fills the plural string with "12".
        if (appendedGroup.membershipCount == 1) {
            viewHolder.tvSub.setText(R.string.common_member_single);
        } else {
            viewHolder.tvSub.setText(context.getResources().getString(R.string.common_members_many, String.valueOf(appendedGroup.membershipCount)));
        }

        // The letters are set on every row, so they are in place whether or not an image is loaded
        // below.
        viewHolder.tvAvatar.setText(GroupHelper.getAvatarLetters(appendedGroup));

        String avatarUrl = GroupHelper.getAvatarUrl(context, appendedGroup, true);
        // The image is hidden when there is no URL so that a recycled row does not keep the
        // previous group's picture.
        if (avatarUrl != null) {
            viewHolder.imgAvatar.setVisibility(View.VISIBLE);
            viewHolder.imgAvatar.setImageURI(avatarUrl);
        } else {
            viewHolder.imgAvatar.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (groups == null) return 0;
        return groups.size();
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvAvatar;
        public SimpleDraweeView imgAvatar;
    }
}
