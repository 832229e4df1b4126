/*
 * Builds one ViewPager2 page per entry in a list of mixed serializable model objects, picking a
 * viewer fragment from each entry's runtime type. createFragment creates the page and records it
 * in a position-keyed map. getFragment reads that map first and otherwise asks the child fragment
 * manager. The page count is always the list size.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.nested.KeyId;

public class MediaViewerAdapter extends FragmentStateAdapter {

    /**
     * Filled only by createFragment and never cleared here, so an entry can outlive the page the
     * pager later destroys.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();
    private final FragmentManager fragmentManager;
    private final List<? extends Serializable> items;
    private final Context context;
    private final MediaAlbum album;
    private final MediaViewerImageFragment.OnEditListener onEditImageListener;

    /**
     * Fragment state adapter for displaying media items.
     *
     * @param fragment  the fragment that will host the adapter pages
     * @param album     {@link MediaAlbum} of the items.
     * @param items     {@link List} of items.
     * @param onEditImageListener {@link MediaViewerImageFragment.OnEditListener}
     */
    public MediaViewerAdapter(
        @NonNull Fragment fragment,
        MediaAlbum album,
        List<? extends Serializable> items,
        MediaViewerImageFragment.OnEditListener onEditImageListener) {
        super(fragment);
        // FragmentStateAdapter(Fragment) hosts its pages in this same child manager, which is why
        // getFragment's tag lookup searches it.
        this.fragmentManager = fragment.getChildFragmentManager();
        // Read once at construction, so the host fragment should be attached by then; the String
        // branch needs it to reach the content resolver.
        this.context = fragment.getContext();
        this.album = album;
        this.items = items;
        this.onEditImageListener = onEditImageListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        Serializable item = items.get(position);
        // Checks run in order and the first matching type wins.
        if (item instanceof AlbumPhotosResponse) {
            AlbumPhotosResponse albumPhotosResponse = (AlbumPhotosResponse) item;
            fragment = MediaViewerPhotoFragment.newInstance(album, albumPhotosResponse);
        } else if (item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            fragment = MediaViewerMediaItemFragment.newInstance(album, mediaItem);
        } else if (item instanceof MomentFile) {
            MomentFile momentFile = (MomentFile) item;
            // Only a type equal to "IMAGE" in any case gets the image viewer; any other value,
            // null included, is shown as video.
            if ("IMAGE".equalsIgnoreCase(momentFile.type)) {
                fragment = MediaViewerImageFragment.newInstance(momentFile);
            } else {
                fragment = MediaViewerVideoFragment.newInstance(momentFile);
            }
        } else if (item instanceof KeyId) {
            KeyId keyId = (KeyId) item;
            fragment = MediaViewerImageFragment.newInstance(keyId);
        } else if (item instanceof String) {
            String uriString = (String) item;
            Uri uri = Uri.parse(uriString);
            // A "video/mp4" result selects the video viewer; a null type, as for a URI the
            // resolver cannot describe, falls through to the image viewer.
            String mimeType = context.getContentResolver().getType(uri);
            if (mimeType != null && mimeType.startsWith("video/")) {
                fragment = MediaViewerVideoFragment.newInstance(uri);
            } else {
                // This is the only branch that passes the edit listener on.
                fragment = MediaViewerImageFragment.newInstance(uriString, onEditImageListener);
            }
        } else if (item instanceof Notification) {
            Notification notification = (Notification) item;
            fragment = MediaViewerNotificationFragment.newInstance(notification);
        } else {
            // An unknown item type still gets an empty page, so positions stay aligned with the
            // list.
            fragment = new Fragment();
        }

        // When the pager recreates a position, the new fragment replaces the old map entry.
        fragments.put(position, fragment);

        return fragment;
    }

    /**
     * Returns null when the map has no entry and no fragment carries the tag.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        // Pages that the pager restored after a rotation are found by the tag that the pager gives them
        return fragment != null ? fragment : fragmentManager.findFragmentByTag("f" + getItemId(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
