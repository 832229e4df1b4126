/*
 * Search screen for the moments of one module. Typing is debounced by a Timer, the query goes to
 * VolleyFeedLoader.searchMoments, and results appear in a NewMomentsAdapter with infinite
 * scrolling. currentSearchText, momentsCount and canLoadMore are shared between the first-page
 * search, paging and updateView. A new search sets momentsCount to the first page size, and
 * scrolling to the end asks for the next page starting at momentsCount. canLoadMore is held false
 * while a page request is pending. Clearing the field empties the list and shows the
 * type-to-search prompt again.
 */
package nl.alvinor.socie.module.sharemoment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchMomentsFragment extends Fragment {

    /**
     * Waiting time after the last edit before a search request is sent.
     */
    public static final int SEARCH_DELAY_MS = 1000;

    /**
     * No module, about flag or write-post listener is ever set on this adapter, so setMoments puts
     * in moments only, with no advert, about or header rows.
     */
    private final NewMomentsAdapter momentsAdapter = new NewMomentsAdapter();
    /**
     * Paging guard: true after a first page arrives, false while a page request is pending and
     * after an empty page.
     */
    private boolean canLoadMore;
    /**
     * Number of moments loaded so far, which is also the offset of the next page request.
     */
    private int momentsCount;
    private EditText searchEditText;
    private Timer searchTimer;

    private String moduleId;
    private String groupColor;
    /**
     * The query whose results are shown. It is set only when a response still matches the field
     * text, and it is null after the field is cleared.
     */
    private CharSequence currentSearchText;

    private View searchResultsTextView;
    private RecyclerView momentsRecyclerView;
    private TextView resultsTextView;
    private View loadingAnimationView;

    public SearchMomentsFragment() {
        super(R.layout.search_moments_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
            groupColor = getArguments().getString("group_color");
        }

        searchEditText = view.findViewById(R.id.search_edit_text);
        searchResultsTextView = view.findViewById(R.id.search_results_text_view);
        momentsRecyclerView = view.findViewById(R.id.moments_recycler_view);
        resultsTextView = view.findViewById(R.id.results_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // getToolbarColor reads groupColor, so the arguments above must be read first.
        ToolbarHelper.init(toolbar, getToolbarColor());

        initSearchEditText();
        initMomentsRecyclerView();

        // No query exists yet, so this shows the type-to-search prompt and hides the results
        // header.
        updateView();

        UtilAnalytics.logScreen(getContext(), "Moments Search");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean primaryNavigationFragment) {
        if (!primaryNavigationFragment) {
            // Hide the keyboard
            Util.hideKeyboard(getView());
        }

        // Passes the current primary state together with the group or theme color.
        ToolbarHelper.updateStatusBarColor(getContext(), primaryNavigationFragment, getToolbarColor());
    }

    private int getToolbarColor() {
        if (groupColor != null) {
            return ColorHelper.parseColor(groupColor);
        } else {
            return ColorHelper.getPrimaryColor(getContext());
        }
    }

    private void initSearchEditText() {
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending timer, so only the last edit within
                // SEARCH_DELAY_MS searches. Typing "cat" quickly sends a single request.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }

                // An empty field resets the state at once. A response still pending for an older
                // query is then dropped by the text check in onResponse.
                if (TextUtils.isEmpty(s)) {
                    currentSearchText = null;
                    momentsAdapter.clearItems();
                    momentsCount = 0;
                    canLoadMore = false;

                    updateView();
                } else {
                    searchTimer = new Timer();
                    // The Editable itself is handed to the task, so its text is read when the
                    // timer fires, on the Timer's background thread.
                    searchTimer.schedule(new SearchTimerTask(s), SEARCH_DELAY_MS);
                }
            }
        });

        TextDrawable searchDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        searchDrawable.setColor(getResources().getColor(R.color.txtSecondary));
        // The start-side drawable call needs API 17, so older devices show no search icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchDrawable, null, null, null);
        }

        TextViewHelper.showKeyboard(searchEditText);
    }

    private void initMomentsRecyclerView() {
        momentsAdapter.setHasInfiniteScrolling(true);
        // Search results never show the write-comment field.
        momentsAdapter.setIsWriteCommentHidden(true);

        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        momentsRecyclerView.addItemDecoration(new SocieDividerDecoration(horizontalPadding));
        momentsRecyclerView.setAdapter(momentsAdapter);
        momentsRecyclerView.setLayoutManager(new RecyclerScrollLayoutManager(getContext()));
        momentsRecyclerView.addOnScrollListener(new OnMomentsScrollListener());
    }

    private void updateView() {
        // Three states: no query shows the prompt, a query with results hides the status text, and
        // a query without results shows the no-results text. The loading animation is hidden in
        // every case.
        if (TextUtils.isEmpty(currentSearchText)) {
            // Only set status text
            searchResultsTextView.setVisibility(View.GONE);
            resultsTextView.setText(R.string.common_type_to_search);
            resultsTextView.setVisibility(View.VISIBLE);
        } else {
            // Show search results
            searchResultsTextView.setVisibility(View.VISIBLE);

            if (momentsCount > 0) {
                // Moments visible
                resultsTextView.setVisibility(View.GONE);
            } else {
                // No moments set status text
                resultsTextView.setText(R.string.common_status_no_results);
                resultsTextView.setVisibility(View.VISIBLE);
            }
        }

        // Hide loading animation
        loadingAnimationView.setVisibility(View.GONE);
    }

    private void searchMoments(CharSequence searchText) {
        // A snapshot of the query used to drop responses that arrive after the user has typed on.
        final String searchKey = searchText.toString();

        if (getActivity() != null) {
            // This is called from the Timer thread, so the view changes are posted to the UI
            // thread. They are skipped when the fragment has no activity.
            getActivity().runOnUiThread(() -> {
                // Hide status text
                resultsTextView.setVisibility(View.GONE);
                // Show loading animation
                loadingAnimationView.setVisibility(View.VISIBLE);
            });
        }

        VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>() {
            @Override
            public void onResponse(Moment... moments) {
                // Example: a request for "ca" that returns after the field reads "cat" is ignored.
                if (!searchKey.equals(searchEditText.getText().toString())) {
                    return;
                }

                currentSearchText = searchText;
                // Replaces the whole list, so any earlier pages are dropped.
                momentsAdapter.setMoments(Arrays.asList(moments));
                momentsRecyclerView.scrollToPosition(0);

                momentsCount = moments.length;
                // Paging is opened after every first page, and it closes after the first empty
                // page from loadMoreMoments.
                canLoadMore = true;

                updateView();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);

                // A failure is shown as an empty result: onResponse() with no arguments gets a
                // zero-length array, so the list is emptied and the no-results text appears if the
                // query still matches.
                onResponse();
            }
        };

        // The second argument is the number of moments already loaded: 0 for a new search,
        // momentsCount when paging.
        new VolleyFeedLoader(listener, getContext()).searchMoments(moduleId, 0, searchText);

        UtilAnalytics.logEvent(getContext(), "Moments Search");
    }

    private void loadMoreMoments() {
        if (canLoadMore) {
            VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>() {
                @Override
                public void onResponse(Moment... moments) {
                    momentsAdapter.addMoments(Arrays.asList(moments));
                    momentsCount += moments.length;
                    // An empty page stops further paging. A failed request also passes an empty
                    // array, so paging stops after an error too.
                    canLoadMore = moments.length > 0;
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(statusCode, errorMessage);

                    onResponse();
                }
            };

            // Example: after pages of 20 and 20, the next request starts at 40 and uses the query
            // of the shown results.
            new VolleyFeedLoader(listener, getContext()).searchMoments(moduleId, momentsCount, currentSearchText);

            // Cleared right after the request is sent, so repeated scroll callbacks at the bottom
            // send no duplicate request. The response opens it again.
            canLoadMore = false;
        }
    }

    private final class SearchTimerTask extends TimerTask {

        private final CharSequence searchText;

        private SearchTimerTask(CharSequence searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread, not the UI thread.
            searchMoments(searchText);
        }

    }

    private class OnMomentsScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof LinearLayoutManager) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                // Fires when the last item is visible. With 20 items and position 19 visible, 19 +
                // 1 >= 20. It repeats on every scroll event there, but loadMoreMoments ignores
                // calls while canLoadMore is false.
                if (lastVisibleItemPosition + 1 >= momentsAdapter.getItemCount()) {
                    loadMoreMoments();
                }
            }
        }
    }

}
