/*
 * Shows a module page's media albums in a two-column grid with pull to refresh. Loading chains two
 * requests, albums and then page feeds. Only when the feeds arrive are both lists handed to the
 * adapter, the empty state updated and the refresh spinner stopped. An empty page shows a message
 * and, for album moderators, a link that opens NewAlbumFragment. A window-focus observer reloads
 * the page when its id has been flagged in DataController, for example after an album is created.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public final class PageFragment extends Fragment {

    private String moduleId;
    private String pageId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private View emptyContainer;
    private View createAlbumTextView;
    private NoResultsView noResultsView;

    /**
     * The no-argument constructor lets the framework recreate the fragment. Passing the layout to
     * Fragment's constructor makes the default onCreateView inflate page_fragment.
     */
    public PageFragment() {
        super(R.layout.page_fragment);
    }

    /**
     * The ids go into the arguments so they survive recreation; onViewCreated reads them back
     * under the same keys.
     */
    public PageFragment(String moduleId, String pageId) {
        this();
        Bundle arguments = new Bundle();
        arguments.putString("module_id", moduleId);
        arguments.putString("page_id", pageId);
        setArguments(arguments);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyContainer = view.findViewById(R.id.empty_container);
        createAlbumTextView = view.findViewById(R.id.create_album_text_view);

        // moduleId must be set before setupRecyclerView, which hands it to AlbumAdapter, and
        // before loadAlbums.
        moduleId = requireArguments().getString("module_id");
        pageId = requireArguments().getString("page_id");

        setupSwipeRefreshLayout();
        setupRecyclerView();

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setModule(DataController.getInstance().getModule(moduleId));
        noResultsView.setText(R.string.media_no_albums);
        loadAlbums();

        // The page reloads only when removing the page id's flag returns true, so each flag
        // triggers a single reload per focus change.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(pageId)) {
                loadAlbums();
            }
        });
    }

    private void setupSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }
        });
    }

    private void setupRecyclerView() {
        // With two spans, AlbumsSpanSizeLookup puts two small albums side by side and lets every
        // other item type span the full width.
        int spanCount = 2;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new AlbumsSpanSizeLookup());
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new AlbumAdapter(moduleId);
        recyclerView.setAdapter(adapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        // isSpacingVisible always returns true, so the spacing applies between every pair of items
        // whatever their layout types.
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(spacing) {
            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                return true;
            }
        };
        recyclerView.addItemDecoration(dividerDecoration);
    }

    private void loadAlbums() {
        VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum[]> volleyFeedListener = new OnAlbumsLoadedListener();
        new VolleyFeedLoader(volleyFeedListener, getContext()).getMediaAlbums(moduleId, pageId);
    }

    /**
     * The albums ride along in the listener, so they reach the adapter together with the feeds in
     * a single update.
     */
    private void loadFeeds(MediaAlbum... albums) {
        VolleyFeedLoader.SocieVolleyFeedListener<Feed[]> volleyFeedListener = new OnFeedsLoadedListener(albums);
        new VolleyFeedLoader(volleyFeedListener, getContext()).getPageFeeds(moduleId, pageId);
    }

    /**
     * Runs only after the adapter has been refilled; the create link and its listener are set up
     * only for album moderators when the list is empty.
     */
    private void updateEmptyContainer() {
        if (adapter.getItemCount() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            if (MediaAlbumHelper.isAlbumModerator()) {
                createAlbumTextView.setVisibility(View.VISIBLE);
                createAlbumTextView.setOnClickListener(new OnCreateAlbumClickListener());
            } else {
                createAlbumTextView.setVisibility(View.GONE);
            }
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private class AlbumsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Example: an item of SMALL_ALBUM_VIEW_TYPE returns 1 of the 2 spans and takes half a
            // row; any other type returns 2.
            int itemViewType = adapter.getItemViewType(position);
            if (itemViewType == AlbumAdapter.SMALL_ALBUM_VIEW_TYPE) {
                return 1;
            }
            return 2;
        }
    }

    private class OnCreateAlbumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NewAlbumFragment.newInstance(moduleId, pageId)
                    .show(getChildFragmentManager(), "NEW_ALBUM");
        }
    }

    private final class OnFeedsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Feed[]> {

        private final MediaAlbum[] albums;

        private OnFeedsLoadedListener(@Nullable MediaAlbum... albums) {
            super(PageFragment.this.getContext());
            this.albums = albums;
        }

        @Override
        public void onResponse(Feed[] response) {
            adapter.setAlbumsAndFeeds(PageFragment.this.getContext(), Arrays.asList(albums), Arrays.asList(response));
            updateEmptyContainer();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private final class OnAlbumsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum[]> {
        private OnAlbumsLoadedListener() {
            super(PageFragment.this.getContext());
        }

        @Override
        public void onResponse(MediaAlbum[] response) {
            // The albums response only starts the feeds request, and the refresh spinner keeps
            // running until the feeds respond.
            loadFeeds(response);
        }
    }
}
