/*
 * Shows a module's media in a four-column grid. It loads the feed in pages of 20 and appends a
 * page each time the list is scrolled to its end. loadMedia fetches the first page and replaces
 * the adapter content, while loadAdditionalMedia advances the skip offset and appends; both share
 * currentSkip and canLoadMore. canLoadMore only becomes true after a response with at least 20
 * entries, so paging cannot start before a full first page arrives. A failed request is passed to
 * the same listener as an empty result.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;

public class MomentsMediaFragment extends Fragment {
	/**
	 * Sent as the page size with each request and compared with the response length to decide
	 * whether more pages exist.
	 */
	private static final int MOMENTS_MEDIA_LIMIT = 20;
	private final MomentsMediaAdapter momentsMediaAdapter = new MomentsMediaAdapter();
	private String moduleId;
	private SwipeRefreshLayout swipeRefreshLayout;
	private NoResultsView noResultsView;
	private View loadingAnimationView;
	private int currentSkip;
	/**
	 * Cleared before each follow-up request and set again by its response, so scroll callbacks
	 * that arrive during a request start no second one.
	 */
	private boolean canLoadMore;

	public MomentsMediaFragment() {
		super(R.layout.moments_media_fragment);
	}

	/**
	 * The id is stored under "module_id", which onViewCreated reads back; with a null id the
	 * fragment makes no requests.
	 */
	public static MomentsMediaFragment newInstance(String moduleId) {
		Bundle args = new Bundle();
		args.putString("module_id", moduleId);

		MomentsMediaFragment momentsMediaFragment = new MomentsMediaFragment();
		momentsMediaFragment.setArguments(args);
		return momentsMediaFragment;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			moduleId = getArguments().getString("module_id");
		}

		// The views are looked up before loadMedia runs, because its response callback uses them.
		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this::loadMedia);

		initMediaRecyclerView();

		noResultsView = view.findViewById(R.id.no_results_view);
		noResultsView.setIcon("FAS_F87C");

		loadingAnimationView = view.findViewById(R.id.loading_animation_view);

		loadMedia();

		UtilAnalytics.logScreen(getContext(), "MOMENTS_MEDIA");
	}

	private void initMediaRecyclerView() {
		if (getContext() == null || getView() == null) {
			return;
		}

		// Four spans match the four column cases in MomentsMediaDividerDecoration; the adapter
		// decides how many spans each item takes.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return momentsMediaAdapter.getSpanSize(position);
			}
		});

		RecyclerView mediaRecyclerView = getView().findViewById(R.id.media_recycler_view);
		mediaRecyclerView.setLayoutManager(gridLayoutManager);
		mediaRecyclerView.setAdapter(momentsMediaAdapter);
		mediaRecyclerView.addItemDecoration(new MomentsMediaDividerDecoration(getContext()));

		// For the item position the decoration passes in, the sticky header gets the adapter's
		// header text and the colour MomentsMediaHelper picks for it.
		mediaRecyclerView.addItemDecoration(new HeaderItemDecoration<>(new WidgetTextHeader(getContext()), (stickyHeader, itemPosition) -> {
			String text = momentsMediaAdapter.getHeaderText(itemPosition);
			MomentsMediaHelper.updateStickyHeaderText(getContext(), stickyHeader, text);
		}));

		mediaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
				// True once the last adapter item is visible, e.g. item 39 of 40. It stays true on
				// every further scroll event, so canLoadMore has to block repeat requests.
				if (lastVisibleItem + 1 >= momentsMediaAdapter.getItemCount()) {
					loadAdditionalMedia();
				}
			}
		});
	}

	private void loadMedia() {
		if (this.moduleId == null) {
			return;
		}
		// A refresh always restarts from the first page.
		currentSkip = 0;

		VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]>() {
			@Override
			public void onResponse(MomentsMediaResponse[]... content) {
				if (getContext() == null) {
					return;
				}

				momentsMediaAdapter.setMomentsMedia(getContext(), content);
				swipeRefreshLayout.setRefreshing(false);
				loadingAnimationView.setVisibility(View.GONE);

				// This counts the outer arrays of the response. The failure path passes none, so
				// an error also shows the no-results view and stops paging.
				if (content.length == 0) {
					noResultsView.setVisibility(View.VISIBLE);
				} else {
					noResultsView.setVisibility(View.GONE);
				}

				canLoadMore = content.length >= MOMENTS_MEDIA_LIMIT;
			}

			@Override
			public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
				super.onRequestFailed(statusCode, errorMessage);
				// Calling with no arguments passes an empty array, whose length is 0.
				onResponse(); // Send empty result on error, so that UI updates.
			}
		};

		new VolleyFeedLoader(listener, getContext()).getMomentsMedia(moduleId, MOMENTS_MEDIA_LIMIT, currentSkip);
	}

	private void loadAdditionalMedia() {
		if (moduleId == null || !canLoadMore) {
			return;
		}

		// E.g. after the first page skip becomes 20, and after the next one 40.
		currentSkip += MOMENTS_MEDIA_LIMIT;
		canLoadMore = false;

		VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[][]>() {
			@Override
			public void onResponse(MomentsMediaResponse[]... content) {
				momentsMediaAdapter.addMomentsMedia(getContext(), content);
				canLoadMore = content.length >= MOMENTS_MEDIA_LIMIT;

				// Fewer than 20 entries, or a failed request, ends paging until loadMedia runs
				// again.
				if (!canLoadMore) {
					// Reached the end of content, append an empty page.
					momentsMediaAdapter.addMomentsMedia(getContext(), new MomentsMediaResponse[][]{new MomentsMediaResponse[0]});
				}
			}

			@Override
			public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
				super.onRequestFailed(statusCode, errorMessage);
				onResponse(); // Send empty result on error, so that UI updates.
			}
		};

		new VolleyFeedLoader(listener, getContext()).getMomentsMedia(moduleId, MOMENTS_MEDIA_LIMIT, currentSkip);
	}
}
