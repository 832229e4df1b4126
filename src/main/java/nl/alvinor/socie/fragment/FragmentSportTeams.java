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
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

/**
 * Tab of the teams module listing all teams, used when the teams are few and of one sport type.
 */
public class FragmentSportTeams extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private List<TeamsModuleGroupsResponse> teams;

    private ListView listView;
    private LoadingViewHelper loadingViewHelper;

    public static FragmentSportTeams newInstance(String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putSerializable("teams", teams);
        FragmentSportTeams fragment = new FragmentSportTeams();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
            teams = (List<TeamsModuleGroupsResponse>) bundle.getSerializable("teams");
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
                onTeamClicked(teams.get(position));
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
        if (teams == null || teams.size() == 0) {
            listView.setAdapter(null);
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.teams_empty_text);
        } else {
            loadingViewHelper.hide();
            listView.setAdapter(new AdapterGroups(requireContext(), teams));
        }
    }

    private void onTeamClicked(TeamsModuleGroupsResponse team) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", team.appendedGroup);
        NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, bundle);
    }
}
