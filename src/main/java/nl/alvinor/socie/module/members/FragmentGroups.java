/*
 * Loads and lists a members module's groups for one category, with a search shortcut,
 * pull-to-refresh and a sticky header. The module and category come from the arguments written by
 * newInstance; onViewCreated reads them before setting up the views and starting the first load.
 * loadGroups chooses the district, circle or general request from the category, and its listener
 * fills the adapter, switches the empty view and loading animation, and shows search only for
 * longer lists. The same category also chooses the screen name logged on each resume.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class FragmentGroups extends Fragment {

    // The minimal amount of groups required to show the search button.
    private static final int SHOW_SEARCH_VIEW_MINIMAL_GROUP_COUNT = 5;

    private View loadingAnimationView;
    private TextView searchTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FastScrollRecyclerView groupsRecyclerView;
    private NoResultsView noResultsView;

    /**
     * Created with the fragment and reused across refreshes, so each successful non-empty load
     * replaces the groups in this one adapter.
     */
    private final AdapterGroups adapterGroups = new AdapterGroups();

    private Module module;
    private String category;

    public FragmentGroups() {
        super(R.layout.fragment_groups);
    }

    public static FragmentGroups newInstance(Module module, String category) {

        Bundle args = new Bundle();
        args.putSerializable("module", module);
        args.putString("group_type", category);

        FragmentGroups fragmentGroups = new FragmentGroups();
        fragmentGroups.setArguments(args);
        return fragmentGroups;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recognised categories are DISTRICT and CIRCLE; any other value loads the general groups.
        module = (Module) requireArguments().getSerializable("module");
        category = requireArguments().getString("group_type");

        searchTextView = view.findViewById(R.id.search_text_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        groupsRecyclerView = view.findViewById(R.id.groups_recycler);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        noResultsView = view.findViewById(R.id.no_results_view);

        // The views must be found before these calls, and loadGroups runs last because its
        // listener uses the refresh layout, the empty view and the search view.
        initSearchButton();
        initSwipeRefreshLayout();
        setupGroupsRecycler();

        loadGroups();

    }

    @Override
    public void onResume() {
        super.onResume();
        logScreen();
    }

    private void initSearchButton() {
        // Relative compound drawables exist only from API 17, so older versions show the search
        // view without an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextDrawable searchIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
            searchIcon.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));

            searchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(searchIcon, null, null, null);
        }

        // The search screen gets the same category as group_type, plus the module id when there is
        // a module.
        searchTextView.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            if (module != null) {
                bundle.putString("module_id", module.get_id());
            }
            bundle.putString("group_type", category);

            NavigationHelper.navigate(getContext(), R.id.search_groups_fragment, bundle);
        });
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the whole load; the spinner is stopped in both the success and
                // the failure callback.
                loadGroups();
            }
        });
    }

    private void setupGroupsRecycler() {
        // Set layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        groupsRecyclerView.setLayoutManager(layoutManager);

        groupsRecyclerView.setAdapter(adapterGroups);

        // Without a context the layout manager and adapter are still set, but the divider, sticky
        // header and fast scroll are skipped.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        SocieDividerDecoration divider = new SocieDividerDecoration(getContext());
        groupsRecyclerView.addItemDecoration(divider);

        WidgetTextHeader textHeader = new WidgetTextHeader(context);
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader> headerListener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>() {
            @Override
            public void onUpdate(WidgetTextHeader headerView, int firstVisibleChildPosition) {
                // The sticky header shows the adapter item at the first visible position,
                // requested as a String.
                String content = adapterGroups.getItemAt(firstVisibleChildPosition, String.class);
                headerView.setText(content);
            }
        };

        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(textHeader, headerListener);
        groupsRecyclerView.addItemDecoration(headerItemDecoration);

        groupsRecyclerView.setFastScrollEnabled(true);
    }

    private void loadGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]>(getContext()) {
            @Override
            public void onResponse(MembersModuleGroupResponse... options) {
                swipeRefreshLayout.setRefreshing(false);

                // An empty response shows the no-results view and leaves the groups already in the
                // adapter as they are.
                if (options.length == 0) {
                    noResultsView.setModule(module);
                    noResultsView.setVisibility(View.VISIBLE);
                } else {
                    adapterGroups.setGroups(options);
                    noResultsView.setVisibility(View.GONE);
                }

                loadingAnimationView.setVisibility(View.GONE);

                // Search appears only from five groups up: four groups hide it and five show it.
                int searchTextViewVisibility = options.length < SHOW_SEARCH_VIEW_MINIMAL_GROUP_COUNT ? View.GONE : View.VISIBLE;
                searchTextView.setVisibility(searchTextViewVisibility);
            }

            @Override
            public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
                // The base listener handles the error first; this override only stops the spinner
                // and hides the loading animation, leaving the empty view and the search view
                // unchanged.
                super.onRequestFailed(responseCode, errorMessage);

                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        };

        String moduleId = module.get_id();

        // Any value other than DISTRICT or CIRCLE, including the DEFAULT sent by the member list,
        // loads the general groups.
        switch (category) {
            case "DISTRICT":
                new VolleyFeedLoader(listener, getContext()).getDistricts(moduleId);
                break;

            case "CIRCLE":
                new VolleyFeedLoader(listener, getContext()).getCircles(moduleId);
                break;

            default:
                new VolleyFeedLoader(listener, getContext()).getGroups(moduleId);
                break;
        }
    }

    private void logScreen() {
        // The screen names follow the same three-way choice as the request in loadGroups.
        switch (category) {
            case "DISTRICT":
                UtilAnalytics.logScreen(getContext(), "Districts");
                break;

            case "CIRCLE":
                UtilAnalytics.logScreen(getContext(), "Circles");
                break;

            default:
                UtilAnalytics.logScreen(getContext(), "Groups");
                break;
        }
    }

}
