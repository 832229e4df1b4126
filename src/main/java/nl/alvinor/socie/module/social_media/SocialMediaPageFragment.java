/*
 * Shows one social media page. It fetches the page's posts and feeds with two separate requests,
 * merges them into one list, and supports pull to refresh. Each response overwrites its own list
 * and sets its own flag, then a shared handler pushes both lists to the adapter. The loading
 * animation, refresh spinner and empty message settle only once both flags are set. The page comes
 * from the "page" argument created by newInstance.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SocialMediaPageFragment extends Fragment {

    /**
     * Filled by the response listeners. The adapter copies their contents on each setItems.
     */
    private final List<Social> socialMediaItems = new ArrayList<>();
    private final List<Feed> feeds = new ArrayList<>();
    private final SocialMediaAdapter adapter = new SocialMediaAdapter();

    private Page page;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View loadingAnimationView;
    private View emptyContainer;

    /**
     * Set by the matching response listener. The shared handler waits for both before ending the
     * loading state.
     */
    private boolean socialMediaItemsLoaded;
    private boolean feedsLoaded;

    public SocialMediaPageFragment() {
        super(R.layout.social_media_page_fragment);
    }

    /**
     * The Page goes into the arguments bundle, so it must be Serializable. onViewCreated reads it
     * back under the same key.
     */
    public static SocialMediaPageFragment newInstance(Page page) {
        Bundle args = new Bundle();
        args.putSerializable("page", page);

        SocialMediaPageFragment fragment = new SocialMediaPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        emptyContainer = view.findViewById(R.id.empty_container);

        // Must be read before loadSocialMedia, which takes the module and page ids from it.
        page = (Page) requireArguments().getSerializable("page");

        swipeRefreshLayout.setOnRefreshListener(new OnSocialMediaRefreshListener());

        setupRecyclerView();
        loadSocialMedia();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(spacing) {
            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                // Spacing is dropped only when this layout type and the next are both 2, the value
                // the adapter uses for feed rows.
                return layoutType != 2 || nextLayoutType != 2;
            }
        };
        recyclerView.addItemDecoration(dividerDecoration);
    }

    private void loadSocialMedia() {
        // Load social media items and feeds
        final String moduleId = page.getModule_id();
        final String pageId = page.get_id();

        OnSocialMediaItemsLoadedListener loadedListener = new OnSocialMediaItemsLoadedListener(getContext());
        // The two requests run independently and can answer in either order.
        new VolleyFeedLoader(loadedListener, getContext()).getPageItemsSocial(moduleId, pageId);

        OnSocialMediaFeedsLoadedListener listener = new OnSocialMediaFeedsLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getPageFeeds(moduleId, pageId);
    }

    private void onSocialMediaItemsAndFeedsLoaded() {
        // Runs after each response, so the first list to arrive is shown at once while the other
        // is still empty or holds earlier data.
        adapter.setItems(socialMediaItems, feeds);

        if (socialMediaItemsLoaded && feedsLoaded) {
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);

            // Checked only after both loads, so the empty message does not appear while one
            // request is still pending.
            updateEmptyContainer();
        }
    }

    private void updateEmptyContainer() {
        if (socialMediaItems.isEmpty() && feeds.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private final class OnSocialMediaItemsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<List<Social>> {

        private OnSocialMediaItemsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(List<Social> result) {
            socialMediaItems.clear();
            socialMediaItems.addAll(result);

            socialMediaItemsLoaded = true;

            onSocialMediaItemsAndFeedsLoaded();
        }
    }

    private final class OnSocialMediaFeedsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Feed[]> {

        private OnSocialMediaFeedsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Feed... result) {
            // asList wraps the array, and addAll then copies its elements into feeds.
            List<Feed> list = Arrays.asList(result);
            feeds.clear();
            feeds.addAll(list);

            feedsLoaded = true;

            onSocialMediaItemsAndFeedsLoaded();
        }
    }

    private class OnSocialMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Reruns both requests. The spinner is cleared in onSocialMediaItemsAndFeedsLoaded.
            loadSocialMedia();
        }
    }
}
