/*
 * Shows one photo from a media album. It picks a single URL from the MediaItem and hands it to the
 * inherited image viewer, and it replaces the share-and-download menu with the album photo sheet.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.nested.ImageItem;
import nl.alvinor.socie.module.media.PhotoBottomSheetBuilder;

public class MediaViewerMediaItemFragment extends MediaViewerImageFragment implements OnMenuClickListener{


    private MediaAlbum album;
    private MediaItem mediaItem;


    public static MediaViewerMediaItemFragment newInstance(MediaAlbum album, MediaItem mediaItem) {
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        args.putSerializable("media_item", mediaItem);
        MediaViewerMediaItemFragment mediaViewerPhotoFragment = new MediaViewerMediaItemFragment();
        mediaViewerPhotoFragment.setArguments(args);
        return mediaViewerPhotoFragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        album = (MediaAlbum) requireArguments().getSerializable("album");
        mediaItem = (MediaItem) requireArguments().getSerializable("media_item");

        // Must run before super.onViewCreated, which loads imageUrl right away. These arguments
        // hold neither image key, so the parent keeps the URL set here.
        initImageUrl();

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onMenuClick() {
        new PhotoBottomSheetBuilder(this, album, mediaItem, null)
                .newInstance()
                .show();
    }

    private void initImageUrl(){

        String imageUrl = null;

        if (mediaItem.getUrl() != null) {
            imageUrl = mediaItem.getUrl();
        } else if (mediaItem.getImages() != null && !mediaItem.getImages().isEmpty()) {

            // Starting at Integer.MIN_VALUE means the first image is always taken, even at width
            // 0. Because the comparison is strict, ties keep the earlier entry: widths 320, 1080,
            // 1080 give the first 1080 image.
            int highestResolution = Integer.MIN_VALUE;

            for (ImageItem imageItem : mediaItem.getImages()) {
                if (imageItem.getWidth() > highestResolution) {
                    imageUrl = imageItem.getUrl();
                    highestResolution = imageItem.getWidth();
                }
            }
        } else {
            // Used only when the item has neither a direct URL nor any image variants.
            imageUrl = ImageHelper.getLargeImageById(getContext(), mediaItem.get_id());
        }

        setImageUrl(imageUrl);
    }
}
