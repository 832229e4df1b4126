/*
 * Lists one Page's news articles in a RecyclerView, loaded through VolleyFeedLoader in batches of
 * NEWS_REQUEST_LIMIT. A full load runs on view creation and on swipe refresh; it asks for offset 0
 * and replaces the adapter's items. Scrolling to the last row asks for the next batch at offset
 * newsItemCount and appends it. The canLoadMore flag is cleared whenever a request is sent and set
 * again only when a full batch comes back. This stops scroll events from firing repeated requests
 * and ends paging after a short batch.
 */
package nl.alvinor.socie.module.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class NewsPageFragment extends Fragment {

    /**
     * The batch size, which is also the test for more data: a response of exactly 10 items means
     * another page may exist.
     */
    private static final int NEWS_REQUEST_LIMIT = 10;

    private Page page;
    private NewsAdapter newsAdapter;
    /**
     * Gates loadMoreArticles. It is false while a request is pending and after the feed has
     * returned a short batch.
     */
    private boolean canLoadMore;
    /**
     * The number of articles loaded so far, used as the offset for the next batch.
     */
    private int newsItemCount;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingAnimationView;
    private NoResultsView noResultsView;

    /**
     * The Page goes into the arguments rather than a field, so it is restored when the framework
     * re-creates the fragment.
     */
    public static NewsPageFragment newInstance(Page page) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("page", page);

        NewsPageFragment fragment = new NewsPageFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public NewsPageFragment() {
        super(R.layout.news_page_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        page = (Page) requireArguments().getSerializable("page");

        Module module = DataController.getInstance().getModule(page.getModule_id());

        // The adapter must exist before initRecyclerView, which attaches it to the list and reads
        // its item count on scroll.
        newsAdapter = new NewsAdapter(module);

        initSwipeRefreshLayout();
        initRecyclerView();
        initNoResultsView();

        // Hidden only once the first full load responds, so it covers the time before any articles
        // appear.
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        loadArticles();
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last visible row is the last item. For example, with 10 items and
                // position 9 visible, 9 + 1 >= 10 triggers a load. The canLoadMore check inside
                // turns repeated scroll callbacks into no-ops.
                if (layoutManager.findLastVisibleItemPosition() + 1 >= newsAdapter.getItemCount()) {
                    loadMoreArticles();
                }
            }
        });
    }

    private void initNoResultsView() {
        Module module = DataController.getInstance().getModule(page.getModule_id());

        noResultsView = requireView().findViewById(R.id.no_results_view);
        noResultsView.setModule(module);
        noResultsView.setText(R.string.news_empty_text);
    }

    private void loadArticles() {
        OnArticlesLoadedListener listener = new OnArticlesLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getPageItemsNews(page.getModule_id(), page.get_id(), NEWS_REQUEST_LIMIT, 0);

        // The request only completes later, so clearing the flag here blocks scroll-triggered
        // loads until a listener sets it again.
        canLoadMore = false;
    }

    private void loadMoreArticles() {
        if (!canLoadMore) {
            return;
        }

        OnMoreArticlesLoadedListener listener = new OnMoreArticlesLoadedListener(getContext());
        // With 20 articles loaded, this asks for 10 items starting at offset 20.
        new VolleyFeedLoader(listener, getContext()).getPageItemsNews(page.getModule_id(), page.get_id(), NEWS_REQUEST_LIMIT, newsItemCount);

        canLoadMore = false;
    }

    private final class OnMoreArticlesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<News[]> {

        private OnMoreArticlesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(News... items) {
            List<News> articles = Arrays.asList(items);

            newsAdapter.addNewsItems(articles);
            // Grows by however many items came back, so the next offset follows on directly from
            // this batch.
            newsItemCount += items.length;

            // A batch of 7 gives false and stops further paging. A batch of 10 re-enables it.
            canLoadMore = items.length == NEWS_REQUEST_LIMIT;

            if (!canLoadMore) {
                // A final empty addNewsItems call, which goes only to the base adapter's addItems,
                // when the feed has no more items.
                newsAdapter.addNewsItems(Collections.emptyList());
            }
        }
    }

    private final class OnArticlesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<News[]> {

        private OnArticlesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(News... items) {
            // Stops the pull-to-refresh spinner and hides the first-load animation whether the
            // result is empty or not.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);

            List<News> articles = Arrays.asList(items);

            // Replaces the whole list, so a refresh drops any batches appended earlier.
            newsAdapter.setNewsItems(articles);

            if (articles.isEmpty()) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }

            // Resets the offset to this batch's size, so paging after a refresh starts again from
            // the first batch.
            newsItemCount = articles.size();

            canLoadMore = items.length == NEWS_REQUEST_LIMIT;

            if (!canLoadMore) {
                newsAdapter.addNewsItems(Collections.emptyList());
            }
        }
    }

    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh reuses the full first load with offset 0, not an appended page.
            loadArticles();
        }
    }
}
