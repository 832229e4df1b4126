/*
 * Shows a single photo opened from a notification. The notification's object reference drives two
 * chained feed requests: first for the photo, then for its album. The inherited setPhoto then
 * fills the viewer. The loading view is shown when the view is created and hidden only after both
 * requests succeed. A failure at either step shows a not-found toast and closes the enclosing
 * dialog, if the parent fragment is one.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Notification;

public class MediaViewerNotificationFragment extends MediaViewerPhotoFragment {

    private Notification notification;

    private View loadingAnimationView;

    /**
     * Stores the notification as a Serializable argument under the key that onViewCreated reads
     * back, so it survives fragment recreation.
     */
    public static MediaViewerNotificationFragment newInstance(Notification notification) {
        Bundle args = new Bundle();
        args.putSerializable("notification", notification);
        MediaViewerNotificationFragment mediaViewerNotificationFragment = new MediaViewerNotificationFragment();
        mediaViewerNotificationFragment.setArguments(args);
        return mediaViewerNotificationFragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener callbacks below read this field, so it must be set before the first request
        // is sent.
        notification = (Notification) requireArguments().getSerializable("notification");

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        loadingAnimationView.setVisibility(View.VISIBLE);

        new VolleyFeedLoader(new OnPhotoLoadedListener(), getContext()).getPageAlbumPhoto(
                notification.objectReference.module_id,
                notification.objectReference.page_id,
                notification.objectReference.album_id,
                notification.objectReference.photo_id
        );
    }


    private class OnPhotoLoadedListener implements VolleyFeedLoader.VolleyFeedListener<AlbumPhotosResponse> {

        @Override
        public void onResponse(AlbumPhotosResponse photo) {
            // The fragment may be detached by the time the response arrives; without a context the
            // second request cannot be built.
            if (getContext() == null) {
                return;
            }

            // The photo result is handed to the album listener so both are available together when
            // setPhoto runs.
            new VolleyFeedLoader(new OnAlbumLoadedListener(photo), getContext()).getMediaAlbum(
                    notification.objectReference.module_id,
                    notification.objectReference.page_id,
                    notification.objectReference.album_id
            );
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            showNotFoundToast();
        }
    }

    private final class OnAlbumLoadedListener implements VolleyFeedLoader.VolleyFeedListener<MediaAlbum> {

        private final AlbumPhotosResponse photo;

        private OnAlbumLoadedListener(AlbumPhotosResponse photo) {
            this.photo = photo;
        }

        @Override
        public void onResponse(MediaAlbum album) {
            // The photo and its album are only applied once both have arrived, and only then is
            // the loading view hidden.
            setPhoto(album, photo);
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            showNotFoundToast();
        }

    }

    private void showNotFoundToast() {
        if (getContext() == null) {
            return;
        }

        String message = getString(R.string.common_not_found);
        String icon = getString(R.string.fa_exclamation_triangle);
        ToastHelper.showSocieToast(getContext(), message, icon);

        // instanceof is false for a null parent, so a fragment without a dialog parent only shows
        // the toast.
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) (getParentFragment())).dismiss();
        }
    }
}
