/*
 * Shows one video in the media viewer, either streamed from a moment file's remote URL or played
 * from a local URI, with a blurred-style background image, a top shadow gradient and an optional
 * author/date caption. onViewCreated reads the fragment arguments, binds the views, starts a
 * worker thread that loads the background bitmap and then builds the ExoPlayer, gradient and
 * caption in that order. The player is paused and resumed with the fragment's lifecycle and
 * released in onDestroy. onMenuClick, called through OnMenuClickListener, offers a single download
 * option in a dark bottom sheet.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MediaViewerVideoFragment extends Fragment implements OnMenuClickListener {

    /**
     * Looked up from DataController by the moment file's id; stays null for local URIs and is only
     * used to pick a background image.
     */
    private File file;
    /**
     * Set only when the fragment was created from a local URI; momentFile and uri are never both
     * set.
     */
    private Uri uri;
    private MomentFile momentFile;

    private ImageView backgroundImageView;
    private MediaViewerPlayerView playerView;
    private View overlayViewGroup;
    /**
     * Whether the player was actually playing when the fragment paused, so onResume does not
     * restart a video the user had paused.
     */
    private boolean resumePlayBackOnResume;
    private View membershipCreatedViewGroup;
    private WidgetAvatar avatarView;
    private TextView membershipNameTextView;
    private TextView createdTextView;

    /**
     * Built once per view creation in initPlayerView and released in onDestroy; null when neither
     * a moment file nor a URI is available.
     */
    private ExoPlayer exoPlayer;

    public MediaViewerVideoFragment() {
        super(R.layout.media_viewer_video_fragment);
    }

    /**
     * Creates a viewer that streams the moment file from the server; the file's id is later used
     * for the stream URL, background image and download.
     */
    public static MediaViewerVideoFragment newInstance(MomentFile momentFile) {
        Bundle args = new Bundle();
        args.putSerializable("moment_file", momentFile);

        MediaViewerVideoFragment fragment = new MediaViewerVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MediaViewerVideoFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        // The URI is stored as a String under a serializable key and read back with getString in
        // onViewCreated, so both sides must keep using the same key.
        args.putSerializable("uri", uri.toString());

        MediaViewerVideoFragment fragment = new MediaViewerVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Exactly one of the two argument keys is expected: a moment file wins, otherwise the
        // "uri" string is parsed.
        momentFile = (MomentFile) requireArguments().getSerializable("moment_file");
        if (momentFile != null) {
            file = DataController.getInstance().getFile(momentFile.get_id());
        } else {
            uri = Uri.parse(requireArguments().getString("uri"));
        }
        // Built even when momentFile is null; the listener then ignores clicks because its
        // instanceof check fails.
        OnMembershipClickListener onMembershipClickListener = new OnMembershipClickListener(momentFile);

        backgroundImageView = view.findViewById(R.id.background_image_view);
        playerView = view.findViewById(R.id.player_view);
        overlayViewGroup = view.findViewById(R.id.overlay_view_group);
        membershipCreatedViewGroup = view.findViewById(R.id.membership_created_view_group);
        avatarView = view.findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(onMembershipClickListener);
        membershipNameTextView = view.findViewById(R.id.membership_name_text_view);
        membershipNameTextView.setOnClickListener(onMembershipClickListener);
        createdTextView = view.findViewById(R.id.created_text_view);

        // Started only after all fields and views are assigned because the runnable reads
        // momentFile, file, uri and backgroundImageView off the UI thread.
        Thread loadBackgroundImage = new Thread(new LoadBackgroundImageRunnable());
        loadBackgroundImage.start();

        initPlayerView();
        initShadowGradient();
        initMembershipCreatedView();
    }

    private void initPlayerView() {
        if (momentFile != null) {
            String url = FileHelper.getFileUrl(momentFile.get_id());
            // Remote files are read with a plain HTTP data source that is allowed to follow
            // redirects between http and https.
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));

            exoPlayer = new ExoPlayer.Builder(getContext()).build();
            exoPlayer.setMediaSource(videoSource);
        } else if (uri != null) {
            // Local URIs go through ExoPlayer's default media source, which resolves content and
            // file schemes itself.
            exoPlayer = new ExoPlayer.Builder(getContext()).build();
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        }

        if (exoPlayer != null) {
            exoPlayer.prepare();
            // Playback starts as soon as enough data is buffered.
            exoPlayer.setPlayWhenReady(true);

            // Requires a parent fragment whose view holds top_view_group; the touch listener moves
            // that bar together with this fragment's player, background and overlay.
            View topViewGroup = getParentFragment().getView().findViewById(R.id.top_view_group);

            MediaViewerTouchListener mediaViewerTouchListener = new MediaViewerTouchListener(getParentFragment(), playerView, backgroundImageView, overlayViewGroup, topViewGroup);
            playerView.setPlayer(exoPlayer);
            playerView.setOnTouchListener(mediaViewerTouchListener);

            // The control bar and the player view share the same ExoPlayer instance, so seeking in
            // one is reflected in the other.
            PlayerControlView controlView = getView().findViewById(R.id.player_control_view);
            controlView.setPlayer(exoPlayer);
        }
    }

    @Override
    public void onMenuClick() {
        BottomSheetOption downloadOption = new BottomSheetOption();
        downloadOption.setIcon(getContext().getString(R.string.fa_cloud_download_alt));
        downloadOption.setLabel(getContext().getString(R.string.common_download));
        downloadOption.setOnClickListener(new OnDownloadClickListener());

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(downloadOption);

        GenericBottomSheet genericBottomSheet = GenericBottomSheet.darkTheme(getContext());
        genericBottomSheet.setBottomSheetOptions(options);
        genericBottomSheet.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (exoPlayer != null) {
            // isPlaying is false while the player is still buffering or was paused by the user,
            // and in both cases playback stays off after the next resume.
            resumePlayBackOnResume = exoPlayer.isPlaying();
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only restarts playback if it was really playing when paused; a fragment that never
        // paused keeps the initial default of false.
        if (exoPlayer != null && resumePlayBackOnResume) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    private void initShadowGradient() {
        // GradientDrawable spaces these four colors evenly at 0, 1/3, 2/3 and 1 of the height, so
        // the overlay fades from bgPopUp at the top to transparent within the first third and
        // stays transparent below.
        int[] gradientKeyFrames = new int[4];
        gradientKeyFrames[0] = ContextCompat.getColor(getContext(), R.color.bgPopUp);
        // Zero is fully transparent black (all ARGB channels 0).
        gradientKeyFrames[1] = 0;
        gradientKeyFrames[2] = 0;
        gradientKeyFrames[3] = 0;

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientKeyFrames);
        overlayViewGroup.setBackground(gradientDrawable);
    }

    /**
     * Runs on its own thread because fetching an image over the network or decoding a video frame
     * must not block the UI thread.
     */
    private class LoadBackgroundImageRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Bitmap bitmap = null;

                // Sources are tried in order: the moment's own image id, then the first image
                // attached to the File record, then a frame decoded from the local URI.
                if (momentFile instanceof MomentsMediaResponse) {
                    // Use the moment's image as background image.
                    MomentsMediaResponse moment = (MomentsMediaResponse) momentFile;
                    String backgroundImageUrl = ImageHelper.getLargeImageById(getContext(), moment.image_id);

                    bitmap = ImageHelper.getBitmapFromUrl(backgroundImageUrl);
                } else if (file != null && file.getImages() != null && !file.getImages().isEmpty()) {
                    // Use the first image of the file as background image.
                    String backgroundImageUrl = ImageHelper.getLargeImageById(getContext(), file.getImages().get(0).get_id());

                    bitmap = ImageHelper.getBitmapFromUrl(backgroundImageUrl);
                } else if (uri != null) {
                    MediaMetadataRetriever mediaMetadataRetriever = null;
                    try {
                        mediaMetadataRetriever = new MediaMetadataRetriever();

                        mediaMetadataRetriever.setDataSource(getContext(), uri);

                        // Without a time argument the retriever returns a frame of its own
                        // choosing from the video.
                        bitmap = mediaMetadataRetriever.getFrameAtTime();
                    } finally {
                        // MediaMetadataRetriever is AutoCloseable only from API 29; older versions
                        // are freed with release().
                        if (Build.VERSION.SDK_INT >= 29) {
                            mediaMetadataRetriever.close();
                        } else {
                            mediaMetadataRetriever.release();
                        }
                    }
                }

                if (bitmap != null) {
                    // Copies the bitmap into a new ARGB_8888 bitmap of the same width and height
                    // before it is handed to the UI thread.
                    Bitmap modifiedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(modifiedBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, null);

                    SetBackgroundImageRunnable setBackgroundImageRunnable = new SetBackgroundImageRunnable(backgroundImageView, modifiedBitmap);
                    // The fragment may have been detached while loading; then getActivity() is
                    // null and the bitmap is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(setBackgroundImageRunnable);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Rethrows checked exceptions unchanged from run(), which cannot declare them.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }

    }

    /**
     * Inside this fragment this inner class takes precedence over the top-level
     * OnDownloadClickListener of the same name and downloads the video rather than an image.
     */
    private class OnDownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Does nothing until the community is loaded, since the community name picks the
            // target directory.
            if (DataController.getInstance().getCommunity() != null) {
                Activity activity = Util.getActivityByContext(getContext());
                String fileUrl = FileHelper.getFileUrl(momentFile.get_id());

                String videoName = getString(R.string.common_video);
                // Unlike the image download, no timestamp or extension is added, so each video is
                // saved under the same localized name.
                String fileName = videoName;

                String communityName = DataController.getInstance().getCommunity().getName();
                String directoryName = "";
                // An empty or null community name falls back to the app name, e.g. a community
                // "Chess" yields "Chess/" followed by the video label.
                if (TextUtils.isEmpty(communityName)) {
                    directoryName = getString(R.string.app_name);
                } else {
                    directoryName = communityName;
                }

                DownloadHelper.downloadFile(activity, fileUrl, "video/mp4", directoryName + "/" + fileName, fileUrl);
            }
        }

    }

    private void initMembershipCreatedView() {
        // The caption is only available for moments from the moments media feed; plain moment
        // files and local URIs keep the group hidden.
        if (!(momentFile instanceof MomentsMediaResponse)) {
            return;
        }

        MomentsMediaResponse moment = (MomentsMediaResponse) momentFile;

        AppendedMembership appendedMembership = moment.appendedMembership;

        // The avatar and name are shown only when the moment carries its author's membership.
        if (appendedMembership != null) {
            membershipCreatedViewGroup.setVisibility(View.VISIBLE);

            avatarView.setBorderRadiusRounded();
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), appendedMembership));
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(appendedMembership));
            avatarView.setVisibility(View.VISIBLE);

            membershipNameTextView.setText(MembershipHelper.getFullName(getContext(), appendedMembership));
            membershipNameTextView.setVisibility(View.VISIBLE);
        }

        // The group is made visible if either the author or the creation date is present, and each
        // child is shown independently.
        if (moment.created != null) {
            membershipCreatedViewGroup.setVisibility(View.VISIBLE);

            createdTextView.setText(DateHelper.formatDate(getContext(), moment.created));
            createdTextView.setVisibility(View.VISIBLE);
        }
    }

}
