/*
 * Base for the sport list screens. A subclass supplies the items, the adapter, the tap action and
 * optionally the empty text, while this class handles the arguments, the layout and refreshing.
 * withArguments stores the module id and teams, onCreateView reads them back and wires the list,
 * and onResume rebuilds the list each time the screen becomes visible.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;

public abstract class FragmentSportList<T> extends Fragment {

    private nl.alvinor.socie.model.Module module;
    protected ArrayList<TeamsModuleGroupsResponse> teams;
    /**
     * The list the current adapter was built from. Taps index into it, so it is replaced together
     * with the adapter on each refresh.
     */
    private List<T> items;

    private ListView listView;
    private LoadingViewHelper loadingViewHelper;

    protected static <F extends FragmentSportList<?>> F withArguments(F fragment, String moduleId, ArrayList<TeamsModuleGroupsResponse> teams) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putSerializable("teams", teams);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
            // Unchecked cast; when the key is absent, teams is null and is handed as is to the
            // subclasses' getItems.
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
        // Pull-to-refresh is turned off, so the list changes only on resume.
        swipeRefreshLayout.setEnabled(false);

        root.findViewById(R.id.tvFirstChar).setVisibility(View.GONE);

        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(items.get(position));
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume shows changes made on other screens, such as favourites
        // altered while the user was away.
        updateListView();
    }

    private void updateListView() {
        items = getItems();

        // getItems must not return null, since size() is called on the result. An empty list
        // clears the adapter and shows the no-results view with the subclass's empty text.
        if (items.size() == 0) {
            listView.setAdapter(null);
            loadingViewHelper.noResults();
            loadingViewHelper.setText(getEmptyText());
        } else {
            loadingViewHelper.hide();
            listView.setAdapter(getAdapter(items));
        }
    }

    /** The items of the list, made from the teams. */
    protected abstract List<T> getItems();

    protected abstract ListAdapter getAdapter(List<T> items);

    protected int getEmptyText() {
        return R.string.teams_empty_text;
    }

    protected abstract void onItemClicked(T item);
}
