/*
 * Builds a dark-themed bottom sheet of actions for a single photo and picks which actions to show
 * from the album's type and the current user's rights. Share and download are added in every case.
 * Removing a photo takes two steps: the first sheet is replaced by a confirmation sheet, and only
 * that sheet sends the delete request. On a successful delete or cover change, the response
 * listeners show a toast and flag the media and overview modules, plus the album's ids, in the
 * shared DataController so those screens can refresh.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.module.media.mediaviewer.OnDownloadClickListener;
import nl.alvinor.socie.module.media.mediaviewer.OnShareClickListener;
import nl.alvinor.socie.util.UtilAnalytics;

public class PhotoBottomSheetBuilder {

    private final Fragment fragment;
    /**
     * Read from the fragment once, at construction. Every listener below uses this same context
     * for resources, requests, toasts and activity launches.
     */
    private final Context context;
    private final MediaAlbum album;

    private final MediaItem mediaItem;
    /**
     * The photo can be described by either photo or mediaItem. Wherever an id is needed, photo._id
     * is used when photo is non-null, and mediaItem's id otherwise.
     */
    private final AlbumPhotosResponse photo;

    public PhotoBottomSheetBuilder(Fragment fragment, MediaAlbum album, MediaItem mediaItem, AlbumPhotosResponse photo) {
        this.fragment = fragment;
        context = fragment.getContext();
        this.mediaItem = mediaItem;
        this.photo = photo;

        // A given album is kept as is. When both album and photo are null, album stays null. Only
        // when album is null and photo is not is the album looked up through DataController by
        // photo.album_id. Example: new PhotoBottomSheetBuilder(f, null, item, p) resolves the
        // album from p.album_id.
        if (album != null || photo == null) {
            this.album = album;
        } else {
            this.album = DataController.getInstance().getPageMediaAlbum(photo.album_id);
        }
    }

    /**
     * Every option is built up front, but only some of them are added to the list below. The sheet
     * is returned without being shown, so the caller decides when to display it.
     */
    public GenericBottomSheet newInstance() {
        GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(context);

        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(context.getString(R.string.fa_trash_alt));
        removeOption.setLabel(context.getString(R.string.common_remove));
        // The first sheet is passed in so the remove listener can dismiss it before it opens the
        // confirmation sheet.
        removeOption.setOnClickListener(new OnRemoveClickListener(bottomSheet));
        removeOption.setIconTextColor(context.getResources().getColor(R.color.txtRed));
        removeOption.setLabelTextColor(context.getResources().getColor(R.color.txtRed));
        removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

        BottomSheetOption coverOption = new BottomSheetOption();
        coverOption.setIcon(context.getString(R.string.fa_image));
        coverOption.setLabel(context.getString(R.string.media_use_album_cover));
        coverOption.setOnClickListener(new OnCoverOptionClickListener(bottomSheet));

        BottomSheetOption reportOption = new BottomSheetOption();
        reportOption.setIcon(context.getString(R.string.fa_flag));
        reportOption.setLabel(context.getString(R.string.common_report));
        reportOption.setOnClickListener(new OnReportClickListener());

        BottomSheetOption openInBrowserOption = new BottomSheetOption();
        openInBrowserOption.setIcon(context.getString(R.string.fa_external_link_alt));
        openInBrowserOption.setLabel(context.getString(R.string.media_view_browser));
        openInBrowserOption.setOnClickListener(new OnBrowserClickListener());

        BottomSheetOption openFlickrOption = new BottomSheetOption();
        openFlickrOption.setIcon(context.getString(R.string.fa_flickr));
        openFlickrOption.setLabel(context.getString(R.string.media_view_flickr));
        // The Flickr option shares the external-browser listener with the ALLUNITED option. It
        // differs only in icon, label and the brands icon font.
        openFlickrOption.setOnClickListener(new OnBrowserClickListener());
        openFlickrOption.setIconFont(ResourcesCompat.getFont(context, R.font.fontawesome_brands));

        // The URL is resolved once and shared by the share and download listeners, so both act on
        // the same image.
        String photoUrl = MediaAlbumHelper.getPhotoUrl(context, mediaItem, photo);

        OnShareClickListener onShareClickListener = new OnShareClickListener(photoUrl);
        OnDownloadClickListener onDownloadClickListener = new OnDownloadClickListener(photoUrl);

        BottomSheetOption shareOption = new BottomSheetOption();
        shareOption.setIcon(context.getString(R.string.fa_share));
        shareOption.setLabel(context.getString(R.string.common_share));
        shareOption.setOnClickListener(onShareClickListener);

        BottomSheetOption downloadOption = new BottomSheetOption();
        downloadOption.setIcon(context.getString(R.string.fa_cloud_download_alt));
        downloadOption.setLabel(context.getString(R.string.common_download));
        downloadOption.setOnClickListener(onDownloadClickListener);

        // The order of additions is the order shown. A SOCIE album viewed by a moderator gives
        // remove, cover, report, share, download (five entries). A SOCIE album viewed by someone
        // who is neither moderator nor owner gives report, share, download. A null album, a null
        // type or an unknown type gives share and download only.
        List<BottomSheetOption> options = new ArrayList<>();

        if (album != null && album.getType() != null) {
            // Album types are matched ignoring case, so "socie" and "SOCIE" both take this branch.
            if (album.getType().equalsIgnoreCase("SOCIE")) {

                boolean isAdmin = MediaAlbumHelper.isAlbumModerator();
                // Remove is offered to moderators, or to the owner of the photo as seen through
                // either the photo or the mediaItem object.
                if (isAdmin || MediaAlbumHelper.isImageOwner(photo) || MediaAlbumHelper.isImageOwner(mediaItem)) {
                    options.add(removeOption);
                }

                if (isAdmin) {
                    options.add(coverOption);
                }

                options.add(reportOption);

            } else if (album.getType().equalsIgnoreCase("ALLUNITED")) {
                options.add(openInBrowserOption);
            } else if (album.getType().equalsIgnoreCase("FLICKR")) {
                options.add(openFlickrOption);
            }
        }

        options.add(shareOption);
        options.add(downloadOption);

        bottomSheet.setBottomSheetOptions(options);

        return bottomSheet;
    }

    /**
     * Opens the ticket screen to report the photo. It passes the album's module and page ids, plus
     * a key/value pair that names the id field and gives the photo's id.
     */
    private class OnReportClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ActTicket.class);
            intent.putExtra("module_id", album.module_id);
            intent.putExtra("page_id", album.getPage_id());
            intent.putExtra("idKey", "photo_id");
            intent.putExtra("idValue", photo != null ? photo._id : mediaItem.get_id());
            context.startActivity(intent);
        }
    }

    /**
     * Opens the photo outside the app. It prefers mediaItem's own URL and falls back to the first
     * entry of its image list. If there is neither, the click does nothing.
     */
    private class OnBrowserClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mediaItem.getUrl() != null) {
                ActionHelper.openUrlExternal(context, mediaItem.getUrl());
            } else if (mediaItem.getImages() != null && !mediaItem.getImages().isEmpty()) {
                ActionHelper.openUrlExternal(context, mediaItem.getImages().get(0).getUrl());
            }
        }
    }

    /**
     * Runs after the delete request succeeds. It confirms with a toast and logs an analytics
     * event, then marks data for refresh.
     */
    private final class OnPhotoDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnPhotoDeletedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            ToastHelper.showSocieToast(context, context.getString(R.string.common_removed), context.getString(R.string.fa_check));
            UtilAnalytics.logEvent(context, "Media Item Removed");

            // This only closes the parent when the hosting fragment sits inside a DialogFragment,
            // such as a full-screen viewer. Otherwise the current screen stays open.
            if (fragment.getParentFragment() instanceof DialogFragment) {
                ((DialogFragment) fragment.getParentFragment()).dismiss();
            }

            // Both module types are flagged. When the album is known, its module id, page id and
            // album id are flagged too, so each screen that lists this album can reload.
            DataController.getInstance().setModuleTypeToUpdate("MEDIA");
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            if (album != null) {
                DataController.getInstance().setObjectIdToUpdate(album.module_id);
                DataController.getInstance().setObjectIdToUpdate(album.getPage_id());
                DataController.getInstance().setObjectIdToUpdate(album.get_id());
            }
        }

    }

    /**
     * Runs after the cover update succeeds. It flags the same modules and ids as the delete
     * listener, but it does not dismiss any dialog or log analytics.
     */
    private final class OnPhotoMadeCoverListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private OnPhotoMadeCoverListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Object response) {
            ToastHelper.showSocieToast(context, context.getString(R.string.common_saved), context.getString(R.string.fa_check));

            DataController.getInstance().setModuleTypeToUpdate("MEDIA");
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            if (album != null) {
                DataController.getInstance().setObjectIdToUpdate(album.module_id);
                DataController.getInstance().setObjectIdToUpdate(album.getPage_id());
                DataController.getInstance().setObjectIdToUpdate(album.get_id());
            }
        }
    }

    private final class OnCoverOptionClickListener implements View.OnClickListener {

        private final GenericBottomSheet bottomSheet;

        private OnCoverOptionClickListener(GenericBottomSheet bottomSheet) {
            this.bottomSheet = bottomSheet;
        }

        @Override
        public void onClick(View view) {
            // The sheet closes before the request starts, so the user does not wait on an open
            // menu.
            bottomSheet.dismiss();

            VolleyFeedLoader.SocieVolleyFeedListener<Object> onPhotoMadeCoverListener = new OnPhotoMadeCoverListener(context);

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onPhotoMadeCoverListener, context);
            // The album's module, page and album ids say which album's cover to change. The last
            // argument is the photo id, chosen as described for the photo field.
            volleyFeedLoader.updateMediaAlbumCover(album.module_id, album.getPage_id(), album.get_id(), photo != null ? photo._id : mediaItem.get_id());
        }
    }

    /**
     * Bound to the single option of the confirmation sheet. Pressing it closes that sheet and
     * sends the delete request for this photo.
     */
    private final class OnConfirmRemoveClickListener implements View.OnClickListener {

        private final GenericBottomSheet bottomSheet;

        private OnConfirmRemoveClickListener(GenericBottomSheet bottomSheet) {
            this.bottomSheet = bottomSheet;
        }

        @Override
        public void onClick(View view) {
            bottomSheet.dismiss();

            VolleyFeedLoader.SocieVolleyFeedListener<Void> onMenuItemDeletedListener = new OnPhotoDeletedListener(context);

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onMenuItemDeletedListener, context);
            volleyFeedLoader.deletePhoto(album.module_id, album.getPage_id(), album.get_id(), photo != null ? photo._id : mediaItem.get_id());
        }
    }

    /**
     * Handles the first remove tap. It does not delete anything; it swaps the options sheet for a
     * confirmation sheet.
     */
    private final class OnRemoveClickListener implements View.OnClickListener {

        private final GenericBottomSheet parentBottomSheet;

        private OnRemoveClickListener(GenericBottomSheet parentBottomSheet) {
            this.parentBottomSheet = parentBottomSheet;
        }

        @Override
        public void onClick(View view) {
            // Nothing happens when the context is null, because the new sheet and its strings need
            // a context.
            if (context != null) {
                // The options sheet is dismissed first, so only the confirmation sheet is on
                // screen.
                parentBottomSheet.dismiss();
                GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(context);
                bottomSheet.setTitle(R.string.media_image_remove_confirm);

                BottomSheetOption removeOption = new BottomSheetOption();
                removeOption.setIcon(context.getString(R.string.fa_trash_alt));
                removeOption.setLabel(context.getString(R.string.common_remove));
                // The confirmation sheet is passed to its own option's listener so that listener
                // can close it before deleting.
                removeOption.setOnClickListener(new OnConfirmRemoveClickListener(bottomSheet));
                removeOption.setIconTextColor(context.getResources().getColor(R.color.txtRed));
                removeOption.setLabelTextColor(context.getResources().getColor(R.color.txtRed));
                removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

                List<BottomSheetOption> options = new ArrayList<>();
                options.add(removeOption);

                bottomSheet.setBottomSheetOptions(options);
                bottomSheet.show();
            }
        }
    }
}
