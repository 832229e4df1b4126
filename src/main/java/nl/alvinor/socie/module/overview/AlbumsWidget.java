/*
 * Shows albums from a widget response as a horizontal list inside an OverviewWidget, using the
 * recyclerView and showAllButton supplied by that base class. The constructor first sets up the
 * list's layout manager, adapter, divider and shared view pool, then gives the list and the
 * show-all button a top margin. setWidget passes the response to the base class and then replaces
 * the adapter's albums with the response's array.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AlbumsWidgetResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class AlbumsWidget extends OverviewWidget {
    /**
     * Created during field initialisation, so it already exists when the constructor calls
     * setupRecyclerView.
     */
    private final AlbumsAdapter albumsAdapter = new AlbumsAdapter();

    public AlbumsWidget(Context context, RecyclerView.RecycledViewPool recyclerViewPool) {
        super(context, recyclerViewPool);

        setupRecyclerView(recyclerViewPool);
        setupTopBottomMargin();
    }

    private void setupRecyclerView(RecyclerView.RecycledViewPool recycledViewPool) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(albumsAdapter);

        // Replace the first item decoration with a divider decoration
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        SocieDividerDecoration divider = new SocieDividerDecoration(spacing);
        // Index 0 is the first decoration already on the list; it is removed before the spacing
        // divider is added so the two do not stack.
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(divider);

        // The pool comes from the caller, so holders can be shared with other lists that use the
        // same pool.
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    private void setupTopBottomMargin() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);

        ViewGroup.LayoutParams recyclerViewParams = recyclerView.getLayoutParams();
        // The margin is only set when the parent's params support margins; otherwise the layout is
        // left unchanged.
        if(recyclerViewParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)recyclerViewParams).topMargin = spacing;
            // Setting the params again after changing them makes the view lay out with the new
            // margin.
            recyclerView.setLayoutParams(recyclerViewParams);
        }

        ViewGroup.LayoutParams showAllButtonParams = showAllButton.getLayoutParams();
        if(showAllButtonParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)showAllButtonParams).topMargin = spacing;
            showAllButton.setLayoutParams(showAllButtonParams);
        }
    }

    public void setWidget(AlbumsWidgetResponse widget) {
        // The base class gets the response first, then the albums are loaded.
        super.setWidget(widget);

        // Arrays.asList only wraps the array; the adapter copies its elements into its own list.
        albumsAdapter.setAlbums(Arrays.asList(widget.albums));
    }
}
