/*
 * Header shown above an album's contents. setAlbum stores the album and refreshes the cover image,
 * title, date and photo-count line, summary, add-photos button and empty-album text, and does
 * nothing when the album is null. Views are looked up in the inflated layout on each update.
 * Tapping the cover opens the album information screen with this album. The add-photos action is
 * left to the caller through setOnAddPhotosClickListener.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.MediaAlbum;

import org.joda.time.DateTime;

public class AlbumHeaderView extends FrameLayout {

    private MediaAlbum album;

    public AlbumHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.album_header_view, this);
    }

    public void setAlbum(MediaAlbum album) {
        this.album = album;
        updateView();
    }

    private void updateView() {
        if (album != null) {
            updateBackgroundImage();
            updateNameText();
            updatePublishDatePhotoCountText();
            updateSummaryText();
            updateAddPhotosButton();
            updateNoImagesText();
        }
    }

    private void updateBackgroundImage() {
        SimpleDraweeView backgroundImage = findViewById(R.id.background_image);

        backgroundImage.setImageURI(MediaAlbumHelper.getImageUrl(getContext(), album));
        // The listener reads the album field when clicked, so it follows later setAlbum calls; it
        // is also replaced on every update.
        backgroundImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putSerializable("album", album);
                NavigationHelper.navigate(getContext(), R.id.album_information_fragment, args);
            }
        });
    }

    private void updateNameText() {
        TextView nameText = findViewById(R.id.title_text);
        nameText.setText(album.getTitle());
    }

    /**
     * Example: a count of 1 uses the single-photo string, while 0 or 12 use the plural string with
     * the number. With a publish date, the formatted date and the count are joined by the
     * dot-separator string; otherwise only the count is shown.
     */
    private void updatePublishDatePhotoCountText() {
        TextView publishDatePhotoCountText = findViewById(R.id.publish_date_photo_count_text);

        Date publishDate = album.getPublishDate();
        String photoCountText;
        int photoCount = album.getPhotoCount();
        if (photoCount == 1) {
            photoCountText = getContext().getString(R.string.common_photo_single);
        } else {
            photoCountText = getContext().getString(R.string.common_photos_many, String.valueOf(photoCount));
        }
        if (publishDate != null) {
            DateTime dateTime = new DateTime(publishDate);
            String formattedDate = DateHelper.formatDate(getContext(), dateTime);
            publishDatePhotoCountText.setText(getContext().getString(R.string.common_separate_dot, formattedDate, photoCountText));
        } else {
            publishDatePhotoCountText.setText(photoCountText);
        }
    }

    private void updateSummaryText() {
        TextView summaryText = findViewById(R.id.summary_text);
        String summary = album.getSummary();
        // Hidden for a null or empty summary and shown again when a later album has one, because
        // the same view is reused.
        if (TextUtils.isEmpty(summary)) {
            summaryText.setVisibility(GONE);
        } else {
            summaryText.setText(summary);
            summaryText.setVisibility(VISIBLE);
        }
    }

    private void updateAddPhotosButton() {
        View addPhotosButton = findViewById(R.id.add_photos_button);
        if (album.canAddPhotos) {
            addPhotosButton.setVisibility(VISIBLE);
        } else {
            addPhotosButton.setVisibility(GONE);
        }
    }

    private void updateNoImagesText() {
        View noImagesText = findViewById(R.id.no_images_text);
        // Shown only when the album's photo count is exactly 0.
        if (album.getPhotoCount() == 0) {
            noImagesText.setVisibility(VISIBLE);
        } else {
            noImagesText.setVisibility(GONE);
        }
    }

    /**
     * Works before or after setAlbum, because the button is looked up on each call; whether it is
     * visible is decided separately by updateAddPhotosButton.
     */
    public void setOnAddPhotosClickListener(OnClickListener onClickListener) {
        View addPhotosButton = findViewById(R.id.add_photos_button);
        addPhotosButton.setOnClickListener(onClickListener);
    }

}
