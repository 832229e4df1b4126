/*
 * Shows a list of media albums in a RecyclerView, picking the widget type from how many albums
 * there are. setAlbums replaces the adapter's own list and refreshes everything. getItemViewType
 * chooses a full-width AlbumWidget for exactly one album and fixed-width SmallAlbumWidgets
 * otherwise. onCreateViewHolder builds the matching widget and onBindViewHolder hands it its
 * album. Stable item ids come from each album's id.
 */
package nl.alvinor.socie.module.overview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.module.media.AbstractAlbumWidget;
import nl.alvinor.socie.module.media.AlbumWidget;
import nl.alvinor.socie.module.media.SmallAlbumWidget;

/**
 * Implementation of {@link RecyclerView.Adapter} for the {@link RecyclerView} in {@link AlbumsWidget}
 */
public final class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width value for small album widgets; ContextHelper.getDimension converts it before it is
     * rounded to pixels.
     */
    private static final int WIDGET_WIDTH_DP = 150;

    /**
     * Only this code gets the full-width widget; onCreateViewHolder treats every other view type
     * as small.
     */
    private static final int ALBUM_WIDGET_VIEW_TYPE = 1;
    private static final int SMALL_ALBUM_WIDGET_VIEW_TYPE = 2;

    /**
     * The adapter's own list; setAlbums copies the given elements into it, so later changes to the
     * caller's list do not change what is shown.
     */
    private final List<MediaAlbum> albums = new ArrayList<>();

    public AlbumsAdapter() {
        // Stable ids are switched on here, before any RecyclerView observes the adapter; they come
        // from getItemId.
        setHasStableIds(true);
    }

    public void setAlbums(List<MediaAlbum> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        // A full refresh is needed because every item's view type depends on the list size, so
        // adding a second album changes the first item's type too.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AbstractAlbumWidget albumWidget;
        if(viewType == ALBUM_WIDGET_VIEW_TYPE) {
            albumWidget = new AlbumWidget(parent.getContext());
            // A single album fills the row's width.
            albumWidget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            albumWidget = new SmallAlbumWidget(parent.getContext());

            // Set the width of the widget
            float widthDp = ContextHelper.getDimension(parent.getContext(), WIDGET_WIDTH_DP);
            // The float result is rounded to whole pixels, e.g. 393.75 becomes 394.
            int widthPx = Math.round(widthDp);
            albumWidget.setLayoutParams(new RecyclerView.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new AlbumWidgetViewHolder(albumWidget);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder is created as an AlbumWidgetViewHolder, so the cast below is guarded rather
        // than blind.
        if(holder instanceof AlbumWidgetViewHolder) {
            MediaAlbum album = albums.get(position);
            ((AlbumWidgetViewHolder) holder).widget.setAlbum(album);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With one album every position returns type 1; with three albums each returns type 2.
        if(albums.size() == 1) {
            return ALBUM_WIDGET_VIEW_TYPE;
        } else {
            return SMALL_ALBUM_WIDGET_VIEW_TYPE;
        }
    }

    @Override
    public long getItemId(int position) {
        // The hash of the album id is widened to long, so albums with equal ids get equal item
        // ids.
        return this.albums.get(position).get_id().hashCode();
    }

    /**
     * Keeps a typed reference to the widget so binding needs no cast of itemView.
     */
    private static final class AlbumWidgetViewHolder extends RecyclerView.ViewHolder {
        private final AbstractAlbumWidget widget;

        private AlbumWidgetViewHolder(AbstractAlbumWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
