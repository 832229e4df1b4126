/*
 * Lists a module's pledge funds with their current pledges and opens a fund's detail screen when
 * tapped. One settings request fills the fund list, then one current-pledge request is sent per
 * fund, and each answer is appended to a shared pledges list while the adapter is rebuilt right
 * after the settings arrive. Swipe-to-refresh repeats the whole load, and settings kept from an
 * earlier view are shown again without fetching.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterPledges;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentPledges extends Fragment {

    private Module module;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Fund rows in list order; list positions index straight into this list.
     */
    private List<PledgeSettings> pledgeSettings;
    /**
     * Replaced with a new empty list on each settings result and filled as current-pledge answers
     * arrive, in arrival order, not fund order.
     */
    private List<Pledge> pledges;
    private AdapterPledges adapterPledges;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UtilAnalytics.logScreen(getContext(), "Pledges", null, null);
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String id = bundle.getString("module_id");
            this.module = DataController.getInstance().getModule(id);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refreshable, parent, false);

        readBundle(getArguments());

        // With no resolved module nothing is bound, so the loader, list and refresh callbacks are
        // never set up.
        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);
        loadingViewHelper.loading();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPledges();
            }
        });

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPledgeClicked(pledgeSettings.get(position));
            }
        });

        // Settings kept from an earlier view of this same fragment instance are shown again;
        // otherwise, or when the list is empty, they are fetched.
        if (pledgeSettings != null && pledgeSettings.size() != 0) {
            updateListView();
        } else {
            getPledges();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getPledges() {
        swipeRefreshLayout.setRefreshing(true);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getPledgeSettings();
    }

    /**
     * Sends one getPledgeCurrent request per fund and builds the list straight away, so funds
     * appear before their pledges; a null result shows the no-pledges state.
     */
    public void onPledgeSettingsResult(List<PledgeSettings> data) {
        swipeRefreshLayout.setRefreshing(false);

        pledgeSettings = data;
        pledges = new ArrayList<>();

        if (data != null) {
            for (PledgeSettings fund : data) {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getPledgeCurrent(fund.getId());
            }
        }

        updateListView();
    }

    /**
     * Appends to the pledges list handed to the adapter and asks it to redraw; answers that arrive
     * after the fragment is gone are dropped.
     */
    public void onPledgeResult(Pledge data) {
        if (isFragmentUIActive()) {
            pledges.add(data);

            adapterPledges.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the adapter from scratch each time; an empty or missing settings list shows the
     * no-pledges message instead.
     */
    public void updateListView() {
        if (isFragmentUIActive()) {
            if (pledgeSettings == null || pledgeSettings.size() == 0) {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.scipio_pledges_no_pledges);
                loadingViewHelper.show();
            } else {
                loadingViewHelper.hide();

                adapterPledges = new AdapterPledges(getContext(), pledgeSettings, pledges);
                listView.setAdapter(adapterPledges);
            }
        }
    }

    /**
     * Passes the module id and the fund id so the detail screen can find both.
     */
    private void onPledgeClicked(PledgeSettings pledgeSetting) {
        Intent intent = new Intent(getActivity(), ActDetailPledge.class);

        Bundle bundle = new Bundle();
        bundle.putString("module_id", module.get_id());
        bundle.putString("id", pledgeSetting.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Switches the loader to the no-pledges message and shows a failure toast, but only while the
     * fragment is still attached.
     */
    public void requestFailed() {
        if (isFragmentUIActive()) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.scipio_pledges_no_pledges);

            Toast.makeText(getActivity(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
