/*
 * Shows the documents shared in a module's moments as a paged list grouped by date, with a sticky
 * date header and pull-to-refresh. loadDocuments fetches the first page of MOMENTS_DOCUMENTS_LIMIT
 * entries and replaces the adapter's data. Near the end of the list, a scroll listener calls
 * loadAdditionalDocuments, which fetches the next page at a growing skip offset. Both loaders
 * share currentSkip and canLoadMore: a full page sets canLoadMore, and a short page or a failure
 * clears it. A failure is handled as an empty response, so the loading and empty-state views are
 * updated just as for a real result.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class MomentsDocumentsFragment extends Fragment {
    /**
     * Page size sent with each request; a response at least this long means another page may
     * exist.
     */
    private static final int MOMENTS_DOCUMENTS_LIMIT = 10;
    private final MomentsDocumentsAdapter momentsDocumentsAdapter = new MomentsDocumentsAdapter();
    private String moduleId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NoResultsView noResultsView;
    private View loadingAnimationView;
    /**
     * Offset of the page being requested. loadDocuments resets it to 0, and each additional load
     * raises it by one page.
     */
    private int currentSkip;
    /**
     * Gate for loadAdditionalDocuments. It stays cleared while a page request is running, so
     * repeated scroll events cannot start a second request.
     */
    private boolean canLoadMore;


    public MomentsDocumentsFragment() {
        super(R.layout.moments_documents_fragment);
    }


    public static MomentsDocumentsFragment newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putSerializable("module_id", moduleId);

        MomentsDocumentsFragment momentsDocumentsFragment = new MomentsDocumentsFragment();
        momentsDocumentsFragment.setArguments(args);

        return momentsDocumentsFragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, moduleId stays null and both loaders return without making a request.
        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull restarts from the first page, using the same loader that runs when the view is
        // created.
        swipeRefreshLayout.setOnRefreshListener(this::loadDocuments);

        initDocumentsRecyclerView();

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon("FAS_F15B");

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // noResultsView and loadingAnimationView are found before this call because the response
        // handler updates them.
        loadDocuments();

        UtilAnalytics.logScreen(getContext(), "MOMENTS_DOCUMENTS");
    }


    private void initDocumentsRecyclerView() {
        // If the fragment has no context or view yet, it returns without setting up the list.
        if (getContext() == null || getView() == null) {
            return;
        }

        VerticalLayoutManager linearLayoutManager = new VerticalLayoutManager(getContext());

        RecyclerView documentsRecyclerView = getView().findViewById(R.id.documents_recycler_view);
        documentsRecyclerView.setLayoutManager(linearLayoutManager);
        documentsRecyclerView.setAdapter(momentsDocumentsAdapter);

        documentsRecyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
        // The sticky header is a separate WidgetTextHeader. Its text comes from the adapter's
        // nearest date header at or before the given position.
        documentsRecyclerView.addItemDecoration(new HeaderItemDecoration<>(new WidgetTextHeader(getContext()), (header, position) ->
                MomentsMediaHelper.updateStickyHeaderText(getContext(), header, momentsDocumentsAdapter.getHeaderText(position))));

        documentsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Adding 1 turns the index into a count, so the check fires once the last item is
                // visible. Example: with 20 items, a last visible index of 19 gives 20 >= 20, so
                // more are requested. The canLoadMore gate stops later scroll events from
                // repeating the request.
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition() + 1;

                if (lastVisibleItemPosition >= momentsDocumentsAdapter.getItemCount()) {
                    loadAdditionalDocuments();
                }
            }
        });
    }


    /**
     * load a list of documents
     */
    private void loadDocuments() {
        if (moduleId == null) {
            return;
        }

        // A reload always starts from the first page, so later pages follow on from it.
        currentSkip = 0;

        VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]>() {
            @Override
            public void onResponse(MomentsMediaResponse... response) {
                // The fragment may be detached by the time the response arrives; if so, nothing is
                // updated.
                if (getContext() == null) {
                    return;
                }

                momentsDocumentsAdapter.setMomentsMedia(getContext(), response);

                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);

                // An empty first page, including one produced by a failure, shows the no-results
                // view.
                if (response.length == 0) {
                    noResultsView.setVisibility(View.VISIBLE);
                } else {
                    noResultsView.setVisibility(View.GONE);
                }

                // Example: 10 entries with a limit of 10 allow another page, while 7 entries end
                // paging.
                canLoadMore = response.length >= MOMENTS_DOCUMENTS_LIMIT;
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);

                // The failure is passed on as an empty response: the list is cleared, the spinner
                // is hidden, the empty view is shown and paging stops.
                onResponse();
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(feedListener, getContext());
        volleyFeedLoader.getMomentsDocuments(moduleId, MOMENTS_DOCUMENTS_LIMIT, currentSkip);
    }


    /**
     * load additional documents
     */
    private void loadAdditionalDocuments() {
        // Returns when no module is set, when paging has ended, or when a page request is already
        // running.
        if (moduleId == null || !canLoadMore) {
            return;
        }

        // The skip moves forward one page before the request. Example: after the first page, the
        // skip goes from 0 to 10, so the next page starts at entry 10.
        currentSkip += MOMENTS_DOCUMENTS_LIMIT;

        // Kept cleared until the response arrives, so further scroll events do not request the
        // same page again.
        canLoadMore = false;

        VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MomentsMediaResponse[]>() {
            @Override
            public void onResponse(MomentsMediaResponse... response) {
                momentsDocumentsAdapter.addMomentsMedia(getContext(), response);

                canLoadMore = response.length >= MOMENTS_DOCUMENTS_LIMIT;

                if (!canLoadMore) {
                    momentsDocumentsAdapter.addMomentsMedia(getContext());
                }
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);

                // An empty response adds no entries and clears canLoadMore, so no more pages are
                // requested until a refresh.
                onResponse();
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(feedListener, getContext());
        volleyFeedLoader.getMomentsDocuments(moduleId, MOMENTS_DOCUMENTS_LIMIT, currentSkip);
    }
}
