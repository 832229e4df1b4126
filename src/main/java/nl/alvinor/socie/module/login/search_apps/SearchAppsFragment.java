/*
 * Lets the user search communities by name as they type. A SearchEditText applies a minimum length
 * and a delay and reports through three callbacks: a too-short query clears the results, a started
 * search shows the loader and records the query, and after the delay a request is sent. Each
 * response listener carries its own query and drops the result unless it still equals
 * currentSearchText. Empty results and failed requests both end in the no-results text.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SearchEditText;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class SearchAppsFragment extends Fragment {

    private static final int SEARCH_DELAY_MS = 1000;
    private static final int MINIMAL_SEARCH_LENGTH = 3;

    private View searchResultsTextView;
    private View loadingAnimationView;
    private TextView enterSearchQueryTextView;
    /**
     * Latest text reported by the search box, compared against each response's query so that only
     * the newest search updates the list.
     */
    private String currentSearchText;

    private final SearchAppsAdapter searchAppsAdapter = new SearchAppsAdapter();

    public SearchAppsFragment() {
        super(R.layout.search_apps_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setTitle(Util.getSearchForReadableAppType(getContext()));

        SearchEditText searchEditText = view.findViewById(R.id.search_edit_text);
        // Both limits are applied inside SearchEditText; this fragment only reacts to the
        // callbacks it reports.
        searchEditText.setMinimalSearchLength(MINIMAL_SEARCH_LENGTH);
        searchEditText.setSearchDelayMillis(SEARCH_DELAY_MS);
        searchEditText.setOnSearchListener(new SearchEditText.OnSearchListener() {
            @Override
            public void onLengthBelowMinimum(String string) {
                // Recording the short text here makes any in-flight response stale, so results for
                // an older, longer query cannot reappear after the box is cleared.
                currentSearchText = string;
                searchResultsTextView.setVisibility(View.GONE);
                // A call with no arguments clears the list.
                searchAppsAdapter.setCommunities();
                loadingAnimationView.setVisibility(View.GONE);
                enterSearchQueryTextView.setText(R.string.common_enter_search_input);
                enterSearchQueryTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchStarted(String string) {
                // The loader stays visible from here until the matching response arrives, because
                // a stale response returns before hiding it.
                currentSearchText = string;
                loadingAnimationView.setVisibility(View.VISIBLE);
                enterSearchQueryTextView.setVisibility(View.GONE);
            }

            // Each request gets its own listener bound to the query it was sent with, which is
            // what the staleness check compares.
            @Override
            public void afterSearchDelay(String string) {
                (new VolleyFeedLoader(new OnCommunitiesSearchedListener(string), SearchAppsFragment.this.getContext())).getCommunitiesSearch(string);
            }
        });
        searchEditText.requestFocus();

        RecyclerView recyclerView = view.findViewById(R.id.communities_recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(searchAppsAdapter);
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));

        searchResultsTextView = view.findViewById(R.id.search_results_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        enterSearchQueryTextView = view.findViewById(R.id.enter_search_query_text_view);

        // Applies the status bar colour and bottom-navigation visibility for the primary state as
        // soon as the view exists.
        onPrimaryNavigationFragmentChanged(true);

        UtilAnalytics.logScreen(getContext(), "Community Search");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
        ContextHelper.updateBottomNavigationVisiblity(getContext(), isPrimaryNavigationFragment);
    }

    private class OnCommunitiesSearchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CommunitySearch[]> {

        private final String searchText;

        private OnCommunitiesSearchedListener(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void onResponse(CommunitySearch... communities) {
            // Example: the user types abc, then abcd; if the abc response arrives last,
            // currentSearchText is abcd and that response is ignored.
            if (!searchText.equals(currentSearchText)) {
                return;
            }

            searchAppsAdapter.setCommunities(communities);

            loadingAnimationView.setVisibility(View.GONE);

            // No results reuse the prompt text view for the no-results message and hide the
            // results header.
            if (communities.length == 0) {
                searchResultsTextView.setVisibility(View.GONE);
                enterSearchQueryTextView.setText(R.string.common_status_no_results);
                enterSearchQueryTextView.setVisibility(View.VISIBLE);
            }
            else {
                searchResultsTextView.setVisibility(View.VISIBLE);
                enterSearchQueryTextView.setVisibility(View.GONE);
            }

            // The event is logged only for responses that reach the screen, including empty and
            // failed ones.
            UtilAnalytics.logEvent(SearchAppsFragment.this.getContext(), "Community Search");
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);
            // An empty onResponse turns a failure for the current query into the no-results state,
            // which also hides the loader.
            onResponse();
        }
    }
}
