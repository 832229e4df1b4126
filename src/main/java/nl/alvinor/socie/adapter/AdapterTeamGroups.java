/*
 * Shows each team group as a row with its display name and a count of the teams that belong to it.
 * The count comes from TeamHelper.filter, applied to the full team list with the group's activity
 * code and display name, so the adapter needs both the group list and allTeams.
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
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

public class AdapterTeamGroups extends ArrayAdapter<TeamsModuleGroupsResponse> {

    private final Context context;
    private final List<TeamsModuleGroupsResponse> groups;
    /**
     * Complete team list from which each row's team count is worked out; it is not shown in the
     * list itself.
     */
    private final List<TeamsModuleGroupsResponse> allTeams;

    public AdapterTeamGroups(Context context, List<TeamsModuleGroupsResponse> groups, List<TeamsModuleGroupsResponse> allTeams) {
        super(context, R.layout.adapter_view_team_group, groups);
        this.context = context;
        this.groups = groups;
        this.allTeams = allTeams;
    }

    @Override
    public int getCount() {
        // A null group list gives an empty list instead of an exception.
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final TeamsModuleGroupsResponse unitedTeamGroup = groups.get(position);

        // reuse views
        ViewHolder viewHolder;
        // A row is inflated only when none is recycled, and its two text views are cached in the
        // view's tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_team_group, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView)view.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView)view.findViewById(R.id.tvSub);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //bind team group object to view
        viewHolder.tvName.setText(unitedTeamGroup.displayGroupName);

        // The filter runs again on every bind of the row, so the count follows the current
        // contents of allTeams.
        List<TeamsModuleGroupsResponse> teams = TeamHelper.filter(allTeams, unitedTeamGroup.appendedGroup.activityCode, unitedTeamGroup.displayGroupName);
        int teamsCount = teams.size();

        // One team uses the singular string. Every other count, 0 included, fills the plural
        // string, e.g. 3 gives the plural text with "3".
        if (teamsCount == 1){
            viewHolder.tvSub.setText(context.getResources().getString(R.string.common_team_single));
        } else {
            viewHolder.tvSub.setText(context.getResources().getString(R.string.common_teams_many, String.valueOf(teamsCount)));
        }

        return view;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
    }
}
