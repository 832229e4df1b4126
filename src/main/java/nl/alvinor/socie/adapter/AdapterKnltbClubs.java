/*
 * Binds a list of KnltbClub objects to list rows, showing each club's name and city next to a
 * fixed icon. getView inflates the row layout only when no recycled view is supplied, caches its
 * TextViews in a ViewHolder stored as the view's tag, and on later calls only rebinds the text.
 * The list given to the constructor is passed to ArrayAdapter and also kept in a field that
 * getView and getCount read directly.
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
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;

public class AdapterKnltbClubs extends ArrayAdapter<KnltbClub> {
    /**
     * Holds the row's TextViews so that findViewById runs once per inflated view, not on every
     * bind.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvIcon;
    }

    private final Context context;
    private final List<KnltbClub> knltbClubs;

    public AdapterKnltbClubs(Context context, List<?> objects) {
        super(context, R.layout.adapter_view_knltb_club, (List<KnltbClub>) objects);
        this.context = context;
        this.knltbClubs = (List<KnltbClub>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbClub knltbClub = knltbClubs.get(position);

        ViewHolder viewHolder;
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_knltb_club, null);
            // configure viewHolder
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);
            viewHolder.tvIcon = convertView.findViewById(R.id.tvIcon);
            // Icon and colour are the same for every row, so they are set only when the view is
            // first inflated; recycled views keep them.
            FontAwesomeHelper.getInstance(context).setIconFa(viewHolder.tvIcon, "FAS_f015");
            int primaryColor = ColorHelper.getPrimaryColor(getContext());
            // The primary colour is applied to the icon only when isDarkColor returns true;
            // otherwise the layout's own text colour stays.
            if (ColorHelper.isDarkColor(primaryColor)) {
                viewHolder.tvIcon.setTextColor(primaryColor);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled views, so a reused row never keeps the previous club's
        // text.
        viewHolder.tvTitle.setText(knltbClub.getName());
        viewHolder.tvSub.setText(knltbClub.getCity());

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return knltbClubs == null ? 0 : knltbClubs.size();
    }
}
