/*
 * A single photo tile that shows one URI, chosen by position from a shared list. Tapped, it opens
 * a full-screen viewer over the whole list. It reports removal and edits through two listeners.
 * setImageUris must run before the tile is useful, since it fills the list, stores the position
 * and loads the image. The remove button and the viewer's edit callback both read that stored
 * position. A tap needs a hosting fragment, whose child fragment manager shows the viewer.
 */
package nl.alvinor.socie.module.media.add_photos;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;

public class AddPhotoView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView imageView;
    /**
     * The tile's own copy of the full list: only the entry at imagePosition is drawn, but the
     * viewer gets every entry so the user can swipe through all photos.
     */
    private final ArrayList<Uri> imageUris = new ArrayList<>();
    private int imagePosition;

    private AddPhotoView.OnPhotoEditedListener onPhotoEditedListener;
    private AddPhotoView.OnPhotoListener onRemovePhotoListener;

    public AddPhotoView(@NonNull Context context) {
        this(context, null);
    }

    public AddPhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.add_photo_view, this);
        // The whole tile is the click target for opening the viewer, and the remove button has its
        // own listener.
        setOnClickListener(this);

        imageView = findViewById(R.id.image_view);
        View removeButton = findViewById(R.id.remove_button);
        removeButton.setOnClickListener(view -> {
            if (onRemovePhotoListener != null) {
                // Reports the URI at the stored position, or null when that position is outside
                // the list.
                onRemovePhotoListener.onPhoto(getImageUri());
            }
        });
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = ViewHelper.getFragment(this);
        if (fragment == null) {
            return;
        }

        // Uri is not Serializable, so the list is turned into strings for the viewer's Bundle
        // arguments, and the viewer opens at this tile's position.
        ArrayList<String> stringUris = new ArrayList<>();
        for (Uri uri : imageUris) {
            stringUris.add(uri.toString());
        }

        MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(
            stringUris,
            imagePosition);
        // Set before show so the viewer's pager receives it; the edit is reported with this tile's
        // stored position and the callback's id argument is not used.
        mediaViewerFragment.setOnEditImageListener((id, uriString) -> {
            if (onPhotoEditedListener != null) {
                onPhotoEditedListener.onEdited(imagePosition, Uri.parse(uriString));
            }
        });
        mediaViewerFragment.show(fragment.getChildFragmentManager(), "MEDIA_VIEWER");
    }

    public void setImageUris(Collection<Uri> imageUris, int imagePosition) {
        this.imageUris.clear();
        this.imageUris.addAll(imageUris);
        this.imagePosition = imagePosition;

        imageView.setImageURI(getImageUri());
    }

    @Nullable
    private Uri getImageUri() {
        // Guards both ends: a negative position, or one at or past the size such as 3 in a list of
        // 3, gives null to the image view.
        if (imagePosition >= 0 && imagePosition < imageUris.size()) {
            return imageUris.get(imagePosition);
        }
        return null;
    }

    public void setOnPhotoEditedListener(AddPhotoView.OnPhotoEditedListener onPhotoEditedListener) {
        this.onPhotoEditedListener = onPhotoEditedListener;
    }

    public void setOnRemovePhotoListener(OnPhotoListener onRemovePhotoListener) {
        this.onRemovePhotoListener = onRemovePhotoListener;
    }

    /**
     * Listener for photos.
     */
    @FunctionalInterface
    public interface OnPhotoListener {
        void onPhoto(Uri uri);
    }

    /**
     * Listener for photo edited.
     */
    @FunctionalInterface
    public interface OnPhotoEditedListener {
        void onEdited(int position, Uri uri);
    }

}
