/*
 * Static helpers that build image URLs for album covers and photos and decide what the current
 * user may do with an album or a photo. URLs for Socie images come from ImageHelper by image id,
 * while external media items give their own URLs. Ownership compares a membership id with
 * DataController's current membership, and moderation asks SocieAuthHandler for the admin role.
 * Each check returns false for null input.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.ImageItem;

public final class MediaAlbumHelper {
    private MediaAlbumHelper() {
    }

    /**
     * Cover image of the album, or null when it has none.
     */
    public static String getImageUrl(Context context, MediaAlbum album) {
        if (album == null || TextUtils.isEmpty(album.getImage_id())) {
            return null;
        }
        return ImageHelper.getLargeImageById(context, album.getImage_id());
    }

    /**
     * Url of a photo of a Socie album, or of the largest image of an external media item.
     */
    public static String getPhotoUrl(Context context, MediaItem mediaItem, AlbumPhotosResponse photo) {
        // A Socie photo wins when both a photo and a media item are given.
        if (photo != null) {
            return ImageHelper.getLargeImageById(context, photo._id);
        }

        if (mediaItem != null) {
            List<ImageItem> images = mediaItem.getImages();
            if (images != null && !images.isEmpty()) {
                // The widest image wins. For example, widths 320, 1080 and 640 pick the 1080 one;
                // on a tie the first stays; null entries are skipped.
                ImageItem largestImage = null;
                for (ImageItem image : images) {
                    if (image != null && (largestImage == null || image.getWidth() > largestImage.getWidth())) {
                        largestImage = image;
                    }
                }
                if (largestImage != null) {
                    return largestImage.getUrl();
                }
            }
            // The fallback when the item has no images or only null entries.
            return mediaItem.getUrl();
        }

        return null;
    }

    /**
     * Admins moderate the albums: they can remove any photo and choose album covers.
     */
    public static boolean isAlbumModerator() {
        return SocieAuthHandler.getInstance().hasRole("admin");
    }

    public static boolean isImageOwner(AlbumPhotosResponse photo) {
        return photo != null && isMeMembership(photo.membership_id);
    }

    public static boolean isImageOwner(MediaItem mediaItem) {
        return mediaItem != null && isMeMembership(mediaItem.getMembership_id());
    }

    /**
     * A Socie album to which not only admins can add photos.
     */
    public static boolean isSharedAlbum(MediaAlbum album) {
        // The type is compared without regard to case, and an album whose editBy is null does not
        // count as shared.
        return album != null
                && "SOCIE".equalsIgnoreCase(album.getType())
                && album.getEditBy() != null
                && !"ADMINS".equalsIgnoreCase(album.getEditBy());
    }

    private static boolean isMeMembership(String membershipId) {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Ids are compared without regard to case. With no current membership or no id, the user
        // owns nothing.
        return meMembership != null && membershipId != null && membershipId.equalsIgnoreCase(meMembership.get_id());
    }
}
