/*
 * Displays one album photo as a grid tile: it loads the photo's large image and shows a comments
 * icon when the photo has comments and the viewer may see them. A click opens a
 * MediaViewerFragment over the whole photo list at this tile's position. setPhoto stores the
 * album, list and position in fields that the click handler reads later, so it must run before the
 * tile can be clicked.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;

public class PhotoWidget extends ImageWidget {

    private AlbumPhotosResponse photo;
    private String imageUrl;
    private final TextView commentsIcon;
    private ArrayList<Serializable> photos;

    public PhotoWidget(Context context) {
        super(context);

        commentsIcon = findViewById(R.id.comments_icon);

        setupOnClickListener();
    }

    private void setupOnClickListener() {
        setOnClickListener(view -> {
            // FragmentManager.findFragment throws when the view is not inside a fragment. The
            // viewer is shown as a child of that fragment.
            FragmentManager fragmentManager = FragmentManager.findFragment(this).getChildFragmentManager();
            MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(album, photos, position);
            mediaViewerFragment.show(fragmentManager, "MEDIA_VIEWER");
        });
    }

    public void setPhoto(MediaAlbum album, ArrayList<Serializable> photos, int position) {
        this.album = album;
        this.photos = photos;
        this.position = position;

        // Entries of any other type leave photo as it was.
        if (photos.get(position) instanceof AlbumPhotosResponse) {
            photo = (AlbumPhotosResponse) photos.get(position);
        }

        updateContents();
    }

    private void updateContents() {
        if (photo != null) {
            updateImage();

            updateCommentsIcon();
        }
    }

    private void updateImage() {
        String newImageUrl = ImageHelper.getLargeImageById(getContext(), photo._id);
        // The image is only reloaded when its URL differs from the last one, compared
        // case-insensitively, so rebinding the same photo does not reload it. A null URL is always
        // passed on.
        if (newImageUrl == null || !newImageUrl.equalsIgnoreCase(imageUrl)) {
            this.imageUrl = newImageUrl;
            setImageURI(newImageUrl);
        }
    }

    private void updateCommentsIcon() {
        // Hidden by default, then shown only for SOCIE albums viewed by a non-guest member, in a
        // community whose account type is not START, for a photo with at least one comment.
        commentsIcon.setVisibility(View.GONE);

        if (album != null && album.getType().equalsIgnoreCase("SOCIE") && !SocieAuthHandler.isMeMembershipGuest()) {
            Community community = DataController.getInstance().getCommunity();
            if (community != null && !community.getAccountType().equalsIgnoreCase("START") && photo.commentCount > 0) {
                commentsIcon.setVisibility(View.VISIBLE);
            }
        }
    }

}
