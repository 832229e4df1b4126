/*
 * Shows tennis partner search results in the shared membership row layout: name, avatar letters,
 * an optional avatar image, and a subtitle made from the single rating and the remarks. getView
 * recycles rows through a holder and hides the place column, which this list does not use.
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
import nl.alvinor.socie.model.tennis.TennisSearchResponse;

public class AdapterTennisSearchResult extends ArrayAdapter<TennisSearchResponse> {

    private final Context context;
    private final List<TennisSearchResponse> results;

    public AdapterTennisSearchResult(Context context, List<TennisSearchResponse> values) {
        super(context, R.layout.adapter_view_membership, values);

        this.context = context;
        this.results = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TennisSearchResponse result = results.get(position);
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
        // The place column belongs to the standing list and is always hidden here.
        holder.tvFirstChar.setVisibility(View.GONE);
        holder.tvTitle.setText(MembershipHelper.getFullName(context, result.appendedMembership));
        holder.tvAvatar.setText(MembershipHelper.getAvatarLetters(result.appendedMembership));

        String avatarUrl = MembershipHelper.getAvatarUrl(context, result.appendedMembership, true);
        // Without a URL the image is hidden and only the avatar letters show.
        if (avatarUrl != null) {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageURI(avatarUrl);
        } else {
            holder.imgAvatar.setVisibility(View.GONE);
        }

        // Only the single rating is used. Example: rating and remarks both set give the single
        // label and rating, a dot separator, then the remarks; remarks alone give just the
        // remarks; neither leaves sub null.
        String sub = null;
        if (!TextUtils.isEmpty(result.ratingSingle)) {
            sub = context.getString(R.string.common_separate_space, context.getString(R.string.tennis_search_single), result.ratingSingle);
        }
        if (!TextUtils.isEmpty(result.remarks)) {
            sub = sub == null ? result.remarks : context.getString(R.string.common_separate_dot, sub, result.remarks);
        }

        // A null subtitle hides the view, and a recycled row's old text is never shown.
        if (sub == null) {
            holder.tvSub.setVisibility(View.GONE);
        } else {
            holder.tvSub.setVisibility(View.VISIBLE);
            holder.tvSub.setText(sub);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (results == null)
            return 0;

        return results.size();
    }

    static class ViewHolder {
        public TextView tvFirstChar;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgAvatar;
        public TextView tvAvatar;
    }
}
