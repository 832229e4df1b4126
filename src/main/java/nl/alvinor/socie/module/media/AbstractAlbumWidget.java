/*
 * Base card for one media album. A subclass supplies the layout, which must contain the image
 * card, placeholder icon, image, photo count, title and type icon views looked up here. The
 * constructor inflates it, tints the placeholder with the primary colour and makes the whole card
 * open the album screen. setAlbum stores the album and refreshes the image, count, title and type
 * icon through updateContents, which subclasses can override, as they can updateImage.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.MediaAlbum;

public abstract class AbstractAlbumWidget extends FrameLayout {

    private final CardView imageCard;
    private final TextView placeholderIcon;
    private final SimpleDraweeView image;
    private final TextView photoCountText;
    private final TextView typeIcon;
    protected final TextView titleText;

    /**
     * Set by setAlbum and read again on each click, so a click opens the album most recently set.
     */
    protected MediaAlbum album;

    protected AbstractAlbumWidget(@NonNull Context context, @LayoutRes int view) {
        super(context);
        inflate(context, view, this);
        imageCard = findViewById(R.id.image_card);
        placeholderIcon = findViewById(R.id.placeholder_icon);
        image = findViewById(R.id.image);
        photoCountText = findViewById(R.id.photo_count_text);
        titleText = findViewById(R.id.title_text);
        typeIcon = findViewById(R.id.type_icon);

        setupPlaceholder();
        setupOnClickListener();
    }

    private void setupPlaceholder() {
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        placeholderIcon.setTextColor(primaryColor);
        // The card background is the primary colour with alpha value 31, placed behind the
        // primary-coloured placeholder icon.
        int cardBackgroundColor = ColorHelper.applyAlpha(primaryColor, 31);
        imageCard.setCardBackgroundColor(cardBackgroundColor);
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("album", album);
                NavigationHelper.navigate(getContext(), R.id.album_fragment, args);
            }
        });
    }

    public void setAlbum(MediaAlbum album) {
        this.album = album;
        updateContents();
    }

    protected void updateContents() {
        updateImage();
        updatePhotoCount();
        updateTitle();
        updateTypeIcon();
    }

    /**
     * The URL is worked out by MediaAlbumHelper from the context and the album, then loaded into
     * the image view.
     */
    protected void updateImage() {
        String imageUrl = MediaAlbumHelper.getImageUrl(getContext(), album);
        image.setImageURI(imageUrl);
    }

    private void updatePhotoCount() {
        int imageCount = album.getPhotoCount();
        photoCountText.setText(String.valueOf(imageCount));
    }

    private void updateTitle() {
        String title = album.getTitle();
        titleText.setText(title);
    }

    /**
     * Shared albums come first and get the friends icon from the solid icon font, even if their
     * type also matches. Albums whose type equals the literal checked below, ignoring case, get a
     * brand icon from the brands font. All others hide the icon.
     */
    private void updateTypeIcon() {
        if (MediaAlbumHelper.isSharedAlbum(album)) {
            typeIcon.setText(getResources().getString(R.string.fa_user_friends));
            typeIcon.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
            typeIcon.setVisibility(VISIBLE);
        } else if (album.getType() != null && album.getType().equalsIgnoreCase("FLICKR")) {
            typeIcon.setText(getResources().getString(R.string.fa_flickr));
            typeIcon.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_brands));
            typeIcon.setVisibility(VISIBLE);
        } else {
            typeIcon.setVisibility(GONE);
        }
    }

}
