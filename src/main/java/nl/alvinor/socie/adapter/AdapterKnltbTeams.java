/*
 * Lists teams with their name, competition, league, position and department number, one row each.
 * Rows are recycled through a ViewHolder stored in the view tag, and every field is set again on
 * each bind.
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
import nl.alvinor.socie.model.tennis.KnltbTeam;

public class AdapterKnltbTeams extends ArrayAdapter<KnltbTeam> {

    private final Context context;
    private final List<KnltbTeam> knltbTeams;

    static class ViewHolder {

        public TextView tvName;
        public TextView tvCompetition;
        public TextView tvLeague;
        public TextView tvPosition;
        public TextView tvDepartment;

    }

    /**
     * Accepts a list of any element type and casts it without a check. The elements must be
     * KnltbTeam, because another type fails with ClassCastException only when getView reads that
     * item.
     */
    public AdapterKnltbTeams(Context context, List<?> knltbTeams) {
        super(context, R.layout.adapter_view_knltb_team, (List<KnltbTeam>) knltbTeams);
        this.context = context;
        this.knltbTeams = (List<KnltbTeam>) knltbTeams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read before any view work, so an invalid position throws before a row is inflated.
        final KnltbTeam knltbTeam = knltbTeams.get(position);

        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.adapter_view_knltb_team, null);
            viewHolder = new ViewHolder();

            viewHolder.tvName = rowView.findViewById(R.id.tvName);
            viewHolder.tvCompetition = rowView.findViewById(R.id.tvCompetition);
            viewHolder.tvLeague = rowView.findViewById(R.id.tvLeague);
            viewHolder.tvPosition = rowView.findViewById(R.id.tvPosition);
            viewHolder.tvDepartment = rowView.findViewById(R.id.tvDepartment);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.tvName.setText(knltbTeam.getTeamName());
        holder.tvCompetition.setText(knltbTeam.getCompetitionName());
        holder.tvLeague.setText(knltbTeam.getLeagueName());
        // The position is prefixed with a hash sign, so position 3 is shown as "#3".
        holder.tvPosition.setText("#"+knltbTeam.getTeamPosition());
        holder.tvDepartment.setText(knltbTeam.getDepartmentNumber());

        return rowView;
    }

    /**
     * A null list yields 0 rows, so getView is never called with it.
     */
    @Override
    public int getCount() {
        if (knltbTeams == null) {
            return 0;
        }
        return knltbTeams.size();
    }

}
