/*
 * Runs a delayed search over one module's groups. The search field waits for at least three
 * characters and reports when typing starts. After the configured delay it asks the server for
 * circles, districts or general groups, chosen by the group type argument. Each request's listener
 * remembers the text it searched for and drops any answer whose text no longer matches the latest
 * input, so a slow reply cannot overwrite newer results. The shared currentSearchText field ties
 * these callbacks together, and all of them work on views looked up in onViewCreated.
 */
package nl.alvinor.socie.module.members.search_groups;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupType;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SearchEditText;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class SearchGroupsFragment extends Fragment
{

    /**
     * Argument key read in onViewCreated to choose between circles, districts and groups, so
     * callers must use it when building the fragment's arguments.
     */
    public static final String GROUP_TYPE_EXTRA_NAME = "group_type";

    private static final int MINIMAL_SEARCH_CHARACTER_COUNT = 3;
    private static final int SEARCH_DELAY_MS = 1000;

    private String moduleId;
    private String groupType;
    private SearchEditText searchEditText;
    private final SearchGroupsAdapter searchGroupsAdapter = new SearchGroupsAdapter();
    private TextView searchResultsTextView;
    private TextView resultsTextView;
    private View loadingAnimationView;
    /**
     * Latest text reported by the search callbacks; responses compare their own text against it to
     * discard answers for older input.
     */
    private String currentSearchText;

    public SearchGroupsFragment()
    {
        super(R.layout.search_groups_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, moduleId and groupType stay null.
        if(getArguments() != null)
        {
            moduleId = getArguments().getString("module_id");
            groupType = getArguments().getString(GROUP_TYPE_EXTRA_NAME);
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_search));

        searchEditText = view.findViewById(R.id.search_edit_text);
        searchEditText.setMinimalSearchLength(MINIMAL_SEARCH_CHARACTER_COUNT);
        searchEditText.setSearchDelayMillis(SEARCH_DELAY_MS);
        searchEditText.setOnSearchListener(new OnSearchTextListener());
        searchEditText.requestFocus();

        searchResultsTextView = view.findViewById(R.id.search_results_text_view);

        RecyclerView recyclerView = view.findViewById(R.id.groups_recycler_view);
        recyclerView.setAdapter(searchGroupsAdapter);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));

        resultsTextView = view.findViewById(R.id.results_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // The screen name follows the same case-insensitive match on groupType that picks the
        // request, so a type of "circle" logs CIRCLES_SEARCH.
        if(StringHelper.equalsIgnoreCase(groupType, GroupType.CIRCLE.name()))
        {
            UtilAnalytics.logScreen(getContext(), "CIRCLES_SEARCH");
        }
        else if(StringHelper.equalsIgnoreCase(groupType, GroupType.DISTRICT.name()))
        {
            UtilAnalytics.logScreen(getContext(), "DISTRICTS_SEARCH");
        }
        else
        {
            UtilAnalytics.logScreen(getContext(), "GROUPS_SEARCH");
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment)
    {
        // Shows the keyboard when this fragment becomes the primary navigation fragment and hides
        // it when it stops being one.
        TextViewHelper.showHideKeyboard(searchEditText, isPrimaryNavigationFragment);
    }

    private class OnSearchTextListener extends SearchEditText.OnSearchListener
    {

        @Override
        public void onLengthBelowMinimum(String text)
        {
            // Storing the short text means any response still in flight for an earlier query fails
            // the match in onResponse and is ignored.
            currentSearchText = text;
            searchGroupsAdapter.clearItems();
            searchResultsTextView.setVisibility(View.GONE);
            resultsTextView.setText(R.string.common_enter_search_input);
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onSearchStarted(String text)
        {
            // Clears the old rows and shows the loading animation straight away, before the
            // delayed request is sent.
            currentSearchText = text;
            searchGroupsAdapter.clearItems();
            resultsTextView.setText(null);
            loadingAnimationView.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterSearchDelay(String text)
        {
            if(StringHelper.equalsIgnoreCase(groupType, GroupType.CIRCLE.name()))
            {
                // Each request gets its own listener holding the text it was made for, which is
                // what lets onResponse recognise stale answers.
                VolleyFeedLoader volley = new VolleyFeedLoader(new OnSearchGroupsListener(text), getContext());
                volley.getCircles(moduleId, text);
            }
            else if(StringHelper.equalsIgnoreCase(groupType, GroupType.DISTRICT.name()))
            {
                VolleyFeedLoader volley = new VolleyFeedLoader(new OnSearchGroupsListener(text), getContext());
                volley.getDistricts(moduleId, text);
            }
            else
            {
                VolleyFeedLoader volley = new VolleyFeedLoader(new OnSearchGroupsListener(text), getContext());
                volley.getGroups(moduleId, text);
            }
        }
    }

    private class OnSearchGroupsListener extends VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]>
    {

        private final String searchText;

        private OnSearchGroupsListener(String searchText)
        {
            this.searchText = searchText;
        }

        @Override
        public void onResponse(MembersModuleGroupResponse... response)
        {
            // Example: a request for "abc" returns after the user typed "abcd", so
            // currentSearchText is "abcd" and the answer is dropped.
            if(!searchText.equals(currentSearchText))
            {
                return;
            }

            searchResultsTextView.setVisibility(View.VISIBLE);
            searchGroupsAdapter.setGroups(response);

            // An empty array shows the no-results message while the results header stays visible.
            if(response.length == 0)
            {
                resultsTextView.setText(R.string.common_status_no_results);
            }
            else
            {
                resultsTextView.setText(null);
            }

            loadingAnimationView.setVisibility(View.GONE);

            if(StringHelper.equalsIgnoreCase(groupType, GroupType.CIRCLE.name()))
            {
                UtilAnalytics.logEvent(getContext(), "CIRCLES_SEARCH");
            }
            else if(StringHelper.equalsIgnoreCase(groupType, GroupType.DISTRICT.name()))
            {
                UtilAnalytics.logEvent(getContext(), "DISTRICTS_SEARCH");
            }
            else
            {
                UtilAnalytics.logEvent(getContext(), "GROUPS_SEARCH");
            }
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage)
        {
            super.onRequestFailed(responseCode, errorMessage);
            // A failure is turned into a call to onResponse with an empty array, so the view shows
            // no results and hides the loading animation, as long as the text still matches.
            onResponse();
        }
    }

}
