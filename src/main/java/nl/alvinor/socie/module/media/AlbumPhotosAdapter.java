/*
 * Feeds a RecyclerView with one album header at adapter position 0, followed by the album's items,
 * each shown as a photo widget or a media item widget depending on its class. Adapter positions
 * are offset by one from the items list: getItemViewType reads items.get(position - 1), and
 * onBindViewHolder passes position - 1 to the widgets. The album and the add-photos listener are
 * kept in fields and applied to the header at bind time. Every item widget receives the album, the
 * whole item list and its own index.
 */
package nl.alvinor.socie.module.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;

public class AlbumPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type ids are also how onCreateViewHolder decides which widget to build; the
     * header type is the fallback in getItemViewType.
     */
    private static final int ALBUM_HEADER_VIEW_TYPE = 1;
    private static final int PHOTO_VIEW_TYPE = 2;
    private static final int MEDIA_ITEM_VIEW_TYPE = 3;

    /**
     * Holds AlbumPhotosResponse and MediaItem entries; an object of any other class maps to the
     * header view type.
     */
    private final ArrayList<Serializable> items = new ArrayList<>();

    private final String moduleId;
    private MediaAlbum album;
    private View.OnClickListener onAddPhotosClickListener;

    public AlbumPhotosAdapter(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Only the header row at position 0 is refreshed here; item rows pick up the new album when
     * they are next bound.
     */
    public void setAlbum(MediaAlbum album) {
        this.album = album;
        notifyItemChanged(0);
    }

    /**
     * Replaces the whole contents, while the header row always stays, so five photos give six
     * adapter rows.
     */
    public void setItems(Collection<? extends Serializable> photos) {
        items.clear();
        items.addAll(photos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        // The header returns early and keeps its own layout params, whereas photo and media
        // holders get MATCH_PARENT params below.
        if (viewType == ALBUM_HEADER_VIEW_TYPE) {
            AlbumHeaderView headerView = new AlbumHeaderView(viewGroup.getContext());
            return new AlbumHeaderViewHolder(headerView);
        } else if (viewType == PHOTO_VIEW_TYPE) {
            PhotoWidget photoWidget = new PhotoWidget(viewGroup.getContext());
            holder = new PhotoWidgetViewHolder(photoWidget);
        } else {
            MediaItemWidget mediaItemWidget = new MediaItemWidget(viewGroup.getContext());
            holder = new MediaItemWidgetViewHolder(mediaItemWidget);
        }

        // MATCH_PARENT in both directions makes each cell fill the space the layout manager gives
        // it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder simpleHolder, int position) {
        if (position >= getItemCount()) {
            return;
        }

        // Converts the adapter position to an index into items, so adapter position 3 becomes
        // index 2. For the header it becomes -1, which the header branch never uses.
        position = position - 1;

        if (simpleHolder instanceof AlbumHeaderViewHolder) {
            AlbumHeaderViewHolder holder = (AlbumHeaderViewHolder) simpleHolder;
            holder.view.setAlbum(album);
            holder.view.setOnAddPhotosClickListener(onAddPhotosClickListener);
        } else if (simpleHolder instanceof PhotoWidgetViewHolder) {
            PhotoWidgetViewHolder holder = (PhotoWidgetViewHolder) simpleHolder;
            // The widget gets the full list plus an index, not a single element, so it can look up
            // its own entry.
            holder.widget.setPhoto(album, items, position);
        } else if (simpleHolder instanceof MediaItemWidgetViewHolder) {
            MediaItemWidgetViewHolder holder = (MediaItemWidgetViewHolder) simpleHolder;
            holder.widget.setMediaItem(album, items, position);

        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty items list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0, and any item of an unrecognised class, yields the header type.
        if (position > 0) {
            Object object = items.get(position - 1);
            if (object instanceof AlbumPhotosResponse) {
                return PHOTO_VIEW_TYPE;
            } else if (object instanceof MediaItem) {
                return MEDIA_ITEM_VIEW_TYPE;
            }
        }

        return ALBUM_HEADER_VIEW_TYPE;
    }

    /**
     * The listener is applied only when the header binds, so setting it after binding takes effect
     * on the next rebind.
     */
    public void setOnAddPhotosClickListener(View.OnClickListener onAddPhotosClickListener) {
        this.onAddPhotosClickListener = onAddPhotosClickListener;
    }

    /**
     * Each holder keeps a typed reference to its view so onBindViewHolder can call widget methods
     * without casting itemView.
     */
    private static final class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {
        private final AlbumHeaderView view;

        private AlbumHeaderViewHolder(@NonNull AlbumHeaderView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class PhotoWidgetViewHolder extends RecyclerView.ViewHolder {
        private final PhotoWidget widget;

        private PhotoWidgetViewHolder(@NonNull PhotoWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class MediaItemWidgetViewHolder extends RecyclerView.ViewHolder {
        private final MediaItemWidget widget;

        private MediaItemWidgetViewHolder(@NonNull MediaItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

}
