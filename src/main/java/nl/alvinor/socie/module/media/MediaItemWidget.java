/*
 * Grid cell for MediaItem entries. It keeps the album, the full item list and its index, loads the
 * item's image, and on tap opens MediaViewerFragment over the same list at that index. The index
 * and list come from the adapter's bind call, which passes its items list and position minus one.
 */
package nl.alvinor.socie.module.media;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class MediaItemWidget extends ImageWidget {

    /**
     * The adapter passes its own items field here, so this refers to the same list.
     */
    private ArrayList<Serializable> mediaItems;

    public MediaItemWidget(Context context) {
        super(context);
        setupOnClickListener();
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens only when the context resolves to a FragmentActivity; otherwise
                // the tap does nothing.
                Activity activity = Util.getActivityByContext(getContext());
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    MediaViewerFragment.newInstance(album, mediaItems, position).show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            }
        });
    }

    public void setMediaItem(MediaAlbum mediaAlbum, ArrayList<Serializable> items, int position) {
        this.album = mediaAlbum;
        this.mediaItems = items;
        this.position = position;
        updateImage();
    }

    private void updateImage() {
        // An entry that is not a MediaItem leaves whatever image was set before.
        if (mediaItems.get(position) instanceof MediaItem) {
            MediaItem item = (MediaItem) mediaItems.get(position);

            String imageUrl;

            // The URL is chosen in this order: the item's direct url, then the best size from its
            // image set for this view, then the large image looked up by id.
            if (item.getUrl() != null) {
                imageUrl = item.getUrl();
            } else if (item.getImages() != null) {
                imageUrl = ImageHelper.getImageUrlOptimalSize(getContext(), item.getImages(), this);
            } else {
                imageUrl = ImageHelper.getLargeImageById(getContext(), item.get_id());
            }

            setImageURI(imageUrl);
        }
    }

}
