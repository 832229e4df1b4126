/*
 * Screen for finding groups to join. On view creation it wires the toolbar, search field and list,
 * then loads suggested groups. These are kept in suggestedGroups and shown whenever the search
 * field is empty. Typing restarts a one-second timer; when it fires, a search runs for the text
 * captured at scheduling, and its results replace the list unless the field has changed since.
 * updateView picks the heading, the empty-suggestions panel with an optional create-group button,
 * or the no-results view, based on the field text and the adapter's row count. Failed loads are
 * handled as empty responses.
 */
package nl.alvinor.socie.module.groups.discover_groups;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class DiscoverGroupsFragment extends Fragment {

    /**
     * Debounce delay: typing "a" and then "ab" quickly cancels the timer started for "a", so only
     * "ab" is searched, one second after the last keystroke.
     */
    private static final int SEARCH_DELAY_MILLISECONDS = 1000;

    private final DiscoverGroupsAdapter adapter = new DiscoverGroupsAdapter();
    /**
     * Last discover response, kept apart from the adapter so it can be shown again whenever the
     * search field is cleared.
     */
    private final Collection<AppendedGroup> suggestedGroups = new ArrayList<>();

    /**
     * Current debounce timer, or null before the first edit; each non-empty edit replaces it after
     * the previous one is cancelled.
     */
    private Timer timer;

    private EditText searchEditText;
    private TextView searchTitleTextView;
    private View loadingAnimationView;
    private View groupsNoToJoinViewGroup;
    private View noResultsView;
    private View createGroupButton;

    public DiscoverGroupsFragment() {
        super(R.layout.discover_groups_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These init methods look up views through requireView, which is valid here because the
        // fragment's view exists once onViewCreated runs.
        initToolbar();

        initSearch();

        initRecyclerView();

        searchTitleTextView = view.findViewById(R.id.search_title_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        groupsNoToJoinViewGroup = view.findViewById(R.id.groups_no_to_join_view_group);
        noResultsView = view.findViewById(R.id.no_results_view);
        createGroupButton = view.findViewById(R.id.create_group_button);
        createGroupButton.setOnClickListener(v -> new CreateGroupFragment().show(getChildFragmentManager(), "CREATE_GROUP"));

        // The response arrives asynchronously and ends in updateView, which uses the views looked
        // up above.
        loadDiscoverGroups();

        // Opens the keyboard only when the argument is present and true; searchEditText was set by
        // initSearch above.
        if (getArguments() != null && getArguments().containsKey("focus_search") && getArguments().getBoolean("focus_search")) {
            TextViewHelper.showKeyboard(searchEditText);
        }

        UtilAnalytics.logScreen(getContext(), "GROUPS_DISCOVER");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Hides the keyboard when this fragment stops being the primary navigation fragment and
        // its view still exists.
        if (!isPrimaryNavigationFragment && getView() != null) {
            Util.hideKeyboard(getView());
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        final MenuItem createGroupMenuItem = toolbar.getMenu().findItem(R.id.create_group_menu_item);
        createGroupMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
        createGroupMenuItem.setOnMenuItemClickListener(item -> {
            new CreateGroupFragment().show(getChildFragmentManager(), "CREATE_GROUP");
            return true;
        });

        ToolbarHelper.init(toolbar);
    }

    private void initSearch() {
        searchEditText = requireView().findViewById(R.id.search_edit_text);

        // setCompoundDrawablesRelativeWithIntrinsicBounds exists from API 17, so older devices get
        // no search icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final TextDrawable searchDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
            searchDrawable.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));
            // The start position puts the icon on the left in left-to-right layouts and on the
            // right in right-to-left ones.
            searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchDrawable, null, null, null);
        }

        searchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    private void initRecyclerView() {
        final RecyclerView.LayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        final RecyclerView.ItemDecoration itemDecoration = new SocieDividerDecoration(getContext());

        final RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void loadDiscoverGroups() {
        new VolleyFeedLoader(new OnDiscoverGroupsLoadedListener(), getContext()).getDiscoverGroups();
    }

    private class OnGroupsSearchLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {

        private final String searchText;

        private OnGroupsSearchLoadedListener(@NonNull String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void onResponse(@NonNull AppendedGroup... response) {
            // Drops results for text no longer in the field: if "ab" was searched and the user has
            // since typed "abc", the "ab" results are ignored.
            if (!searchText.equals(searchEditText.getText().toString())) {
                return;
            }

            // Search results hide the join button on every row, while suggestions show it.
            adapter.setGroups(Arrays.asList(response), false);

            updateView();
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);

            // Show an empty result list
            onResponse();
        }
    }

    private void showSuggestedGroups() {
        adapter.setGroups(suggestedGroups, true);

        updateView();
    }

    private void updateView() {
        // Every optional view is hidden first, so each branch below only turns on what it needs.
        searchTitleTextView.setVisibility(View.GONE);
        groupsNoToJoinViewGroup.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);

        if (searchEditText.getText().toString().isEmpty()) {
            if (suggestedGroups.isEmpty()) {
                // With an empty field and no suggestions this panel appears; its create button is
                // shown only when the GROUPS module exists, has preferences and allows adding
                // groups.
                groupsNoToJoinViewGroup.setVisibility(View.VISIBLE);

                final Module groupsModule = DataController.getInstance().getModuleByType("GROUPS");
                if (groupsModule != null && groupsModule.getPreferences() != null && groupsModule.getPreferences().canAddGroups) {
                    createGroupButton.setVisibility(View.VISIBLE);
                } else {
                    createGroupButton.setVisibility(View.GONE);
                }
            } else {
                searchTitleTextView.setText(R.string.common_suggested);
                searchTitleTextView.setVisibility(View.VISIBLE);
            }
        } else {
            searchTitleTextView.setText(R.string.tennis_search_result_results);
            searchTitleTextView.setVisibility(View.VISIBLE);

            // A non-empty query with zero rows, such as an empty or failed search, shows
            // noResultsView under the results heading.
            if (adapter.getItemCount() == 0) {
                noResultsView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OnDiscoverGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {

        @Override
        public void onResponse(@NonNull AppendedGroup... response) {
            // Replaces rather than appends, so a repeated load leaves no duplicates from an
            // earlier response.
            suggestedGroups.clear();
            suggestedGroups.addAll(Arrays.asList(response));

            showSuggestedGroups();

            // This is the only shown place that hides the loading animation, after the suggestions
            // response or failure; search requests never show it.
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);

            // Continue with no suggested groups
            onResponse();
        }
    }

    private final class SearchGroupsTimerTask extends TimerTask {

        private final String searchText;

        private SearchGroupsTimerTask(@NonNull String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // run() executes on the Timer's own thread, so the search is posted to the UI thread;
            // if the fragment has no activity any more, it is skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::searchGroups);
            }
        }

        private void searchGroups() {
            // The text captured at scheduling is both the query and the value the listener
            // compares against the field.
            new VolleyFeedLoader(new OnGroupsSearchLoadedListener(searchText), getContext()).getGroupsSearch(searchText);

            UtilAnalytics.logEvent(getContext(), "GROUPS_SEARCH");
        }
    }

    private class SearchTextWatcher extends TextWatcherAdapter {

        @Override
        public void afterTextChanged(Editable s) {
            // Restart the delay so only the last input triggers a search
            if (timer != null) {
                // Cancelling the whole Timer also drops its pending task; a fresh Timer is created
                // below for the next search.
                timer.cancel();
            }

            final String searchText = searchEditText.getText().toString();
            if (searchText.isEmpty()) {
                // An empty field shows the stored suggestions at once, with no delay and no
                // request.
                showSuggestedGroups();
            } else {
                timer = new Timer();
                timer.schedule(new SearchGroupsTimerTask(searchText), SEARCH_DELAY_MILLISECONDS);
            }
        }
    }
}
