package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterSportTypes;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

/**
 * Tab of the teams module listing the team groups with their number of teams, used when there are many teams of one sport type.
 */
public class FragmentSportGroups extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private ArrayList<TeamsModuleGroupsResponse> teams;
    private TeamHelper.TeamGroups teamGroups;

    private ListView listView;
    private LoadingViewHelper loadingViewHelper;

    public static FragmentSportGroups newInstance(String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putSerializable("teams", teams);
        FragmentSportGroups fragment = new FragmentSportGroups();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
            teams = (ArrayList<TeamsModuleGroupsResponse>) bundle.getSerializable("teams");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

        readBundle(getArguments());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), root, module);

        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);

        root.findViewById(R.id.tvFirstChar).setVisibility(View.GONE);

        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTeamGroupClicked(teamGroups.get(position));
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

    private void updateListView() {
        teamGroups = TeamHelper.getTeamGroups(teams);

        if (teamGroups.size() == 0) {
            listView.setAdapter(null);
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.teams_empty_text);
        } else {
            loadingViewHelper.hide();
            listView.setAdapter(new AdapterSportTypes(requireContext(), teamGroups));
        }
    }

    private void onTeamGroupClicked(String[] teamGroup) {
        // place 0 holds the activity code, place 1 the group name
        Bundle bundle = new Bundle();
        bundle.putString("teamGroup", teamGroup[1]);
        bundle.putString("activityCode", teamGroup[0]);
        bundle.putSerializable("teams", teams);
        NavigationHelper.navigate(getContext(), R.id.team_group_sport_type_fragment, bundle);
    }
}
