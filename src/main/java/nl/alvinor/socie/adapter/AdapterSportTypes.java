/*
 * Lists sport types, where each item is a String array and index 1 holds the displayed name. When
 * the list given is a TeamHelper.TeamGroups, its teamCounts map, keyed by that same name, adds a
 * subtitle with the number of teams.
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
import nl.alvinor.socie.helper.TeamHelper;

public class AdapterSportTypes extends ArrayAdapter<String[]> {

    private final Context context;
    private final List<String[]> sportTypes;

    public AdapterSportTypes(Context context, List<?> values) {
        super(context, R.layout.adapter_view_sport_type, (List<String[]>) values);

        this.context = context;
        this.sportTypes = (List<String[]>) values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String[] sportType = sportTypes.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_sport_type, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) rowView.findViewById(R.id.tvSub);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.tvName.setText(sportType[1]);
        // The subtitle is hidden on every bind and shown again only for names that have a count,
        // so a recycled row never keeps another sport's count.
        holder.tvSub.setVisibility(View.GONE);

        // The check is on the list passed to the constructor. For example, if teamCounts maps a
        // name to 3, that row's subtitle is common_teams_many with "3" filled in.
        if (sportTypes instanceof TeamHelper.TeamGroups) {

            TeamHelper.TeamGroups teamGroups = (TeamHelper.TeamGroups) sportTypes;

            String sportName = sportType[1];

            if (teamGroups.teamCounts.containsKey(sportName)) {
                holder.tvSub.setVisibility(View.VISIBLE);
                holder.tvSub.setText(context.getResources().getString(R.string.common_teams_many, String.valueOf(teamGroups.teamCounts.get(sportName))));
            }
        }

        return rowView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (sportTypes == null)
            return 0;

        return sportTypes.size();
    }
}
