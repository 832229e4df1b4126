/*
 * Shows one page of documents as a pull-to-refresh list. The page is passed in as a serialized
 * argument by newInstance, and its module comes from DataController to configure the adapter and
 * the empty-state view. Each load, first on view creation and then on every swipe, asks
 * VolleyFeedLoader for the page's documents. The response listener then stops the refresh spinner,
 * hides the loading overlay, replaces the adapter contents and shows the empty view when nothing
 * came back.
 */
package nl.alvinor.socie.module.documents;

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
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Fragment that shows a list of document widgets.
 */
public class DocumentsPageFragment extends Fragment {

    private Page page;
    private DocumentsAdapter documentsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NoResultsView noResultsView;
    private View loadingAnimationView;

    /**
     * Factory method which creates a DocumentsPageFragment.
     *
     * @param page The page of the fragment.
     * @return The newly created DocumentsPageFragment.
     */
    @SuppressWarnings("ConstantConditions")
    public static DocumentsPageFragment newInstance(Page page) {
        // The page goes into the arguments bundle instead of a field, so it is read back from
        // there in onViewCreated.
        final Bundle arguments = new Bundle();
        arguments.putSerializable("page", page);
        final DocumentsPageFragment fragment = new DocumentsPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public DocumentsPageFragment() {
        // Uses the shared news_page_fragment layout, which provides the swipe layout, recycler
        // view, no-results view and loading overlay looked up below.
        super(R.layout.news_page_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        page = (Page) requireArguments().getSerializable("page");

        // The module is resolved from the page's module id, and the adapter reads its preferences
        // when it creates rows.
        final nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(page.getModule_id());

        // Created before initRecyclerView, which attaches this adapter to the list.
        documentsAdapter = new DocumentsAdapter(module);

        initSwipeRefreshLayout();
        initRecyclerView();
        initNoResultsView();

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // The first load starts only after all views and the adapter are ready, because the
        // response listener uses them.
        loadDocuments();
    }

    /**
     * Initializes the swipe refresh layout, which reloads the documents when refreshed.
     */
    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());
    }

    /**
     * Initializes the recycler view, which includes adding a layout manager, adapter and a divider.
     */
    private void initRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        final SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext());

        final RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(documentsAdapter);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Initializes the view that is show when this page is empty.
     */
    private void initNoResultsView() {
        // Looked up again here instead of reusing the module from onViewCreated, from the same
        // DataController call.
        final nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(page.getModule_id());
        noResultsView = requireView().findViewById(R.id.no_results_view);
        noResultsView.setModule(module);
        noResultsView.setText(R.string.documents_empty_text);
    }

    /**
     * Loads the documents using the VolleyFeedLoader.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadDocuments() {
        // The listener keeps the fragment's views, so a response updates whatever views this
        // fragment currently holds.
        final OnDocumentsLoadedListener onDocumentsLoadedListener = new OnDocumentsLoadedListener(getContext());
        final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onDocumentsLoadedListener, getContext());
        // Documents are requested by module id and page id, so each tab fetches only its own page.
        volleyFeedLoader.getDocuments(page.getModule_id(), page.get_id());
    }

    /**
     * Volley listener that will be called when all the documents are loaded.
     */
    private final class OnDocumentsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Document[]> {
        private OnDocumentsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Document... documents) {
            // Both the refresh spinner and the initial loading overlay are cleared, since a
            // response can answer either the first load or a swipe.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);

            // Arrays.asList wraps the varargs array; the adapter copies its entries into its own
            // list.
            final List<Document> documentList = Arrays.asList(documents);
            documentsAdapter.setDocuments(documentList);

            // An empty response shows the empty-state view, and any document hides it again after
            // a later refresh.
            if (documentList.isEmpty()) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listener which listens to the refresh action.
     */
    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Each swipe issues a fresh request with a new listener, and the adapter contents are
            // replaced when it answers.
            loadDocuments();
        }
    }

}
