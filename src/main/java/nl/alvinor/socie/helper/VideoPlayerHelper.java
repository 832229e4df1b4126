/*
 * Plays a video inside a fragment's layout. YouTube embed URLs load in a WebView, and any other
 * URL streams through an ExoPlayer bound to a PlayerView; an underlined link opens the URL
 * externally. The constructor looks up the three views once, so it must run after the fragment's
 * view exists. The host fragment then forwards its lifecycle: pause and resume drive the WebView
 * and stop playback, and destroyView releases the player.
 */
package nl.alvinor.socie.helper;

import android.graphics.Paint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.news.WebVideoFragment;

public class VideoPlayerHelper {

    private SimpleExoPlayer player;
    private TextView btnExternalVideo;
    private PlayerView playerView;
    private WebView videoWebView;

    /**
     * The fragment supplies the views, the activity for ExoPlayer, the child fragment manager for
     * fullscreen web video and the context for the external link.
     */
    private final Fragment fragment;

    public VideoPlayerHelper(Fragment fragment) {
        this.fragment = fragment;

        // getView returns null until the fragment's view has been created, and in that case all
        // three view fields stay null.
        View fragmentView = fragment.getView();

        if (fragmentView != null) {
            btnExternalVideo = fragmentView.findViewById(R.id.btnExternalVideo);
            playerView = fragmentView.findViewById(R.id.playerView);
            videoWebView = fragmentView.findViewById(R.id.videoWebView);
        }
    }

    public void init(String url) {
        if (url != null) {
            // The URL is first normalized by StringHelper.getYouTubeUrl; only results with the
            // YouTube embed prefix go to the WebView, with JavaScript enabled for the embedded
            // player.
            String videoUrl = StringHelper.getYouTubeUrl(url);

            // YouTube embed url
            if (videoUrl.startsWith("https://www.youtube.com/embed")) {
                videoWebView.setVisibility(View.VISIBLE);
                videoWebView.getSettings().setJavaScriptEnabled(true);
                videoWebView.loadUrl(videoUrl);

                if (fragment != null) {
                    // WebVideoChromeClient handles the page's fullscreen requests by showing them
                    // in a dialog fragment.
                    videoWebView.setWebChromeClient(new WebVideoChromeClient());
                } else {
                    videoWebView.setWebChromeClient(new WebChromeClient());
                }
            } else {
                // play with ExoPlayer
                if (fragment.getActivity() != null) {
                    // The player is created only while the fragment is attached to an activity,
                    // and it is kept in a field so that pause and destroyView can reach it.
                    player = new SimpleExoPlayer.Builder(fragment.getActivity()).build();

                    playerView.setPlayer(player);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    playerView.setVisibility(View.VISIBLE);

                    // prepare only buffers the media; this class itself never sets playWhenReady
                    // to true.
                    MediaItem mediaItem = MediaItem.fromUri(videoUrl);

                    // Set the media item to be played.
                    player.setMediaItem(mediaItem);

                    // Prepare the player.
                    player.prepare();
                }
            }

            // The external link opens videoUrl, the normalized URL, not the raw input.
            btnExternalVideo.setVisibility(View.VISIBLE);
            btnExternalVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment != null && fragment.getContext() != null) {
                        ActionHelper.openUrlExternal(fragment.getContext(), videoUrl);
                    }
                }
            });
        }

        btnExternalVideo.setPaintFlags(btnExternalVideo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void pause() {
        if (videoWebView != null) {
            videoWebView.onPause();
        }
        if (player != null) {
            // Only the play-when-ready flag is cleared, so the player keeps its position and
            // buffered media.
            if (player.getPlayWhenReady() == true) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Only the WebView is resumed; a paused ExoPlayer stays paused.
     */
    public void resume() {
        if (videoWebView != null) {
            videoWebView.onResume();
        }
    }

    public void destroyView() {
        if (player != null) {
            // Nulling the field after release turns later pause and destroyView calls into no-ops
            // for the player.
            player.release();
            player = null;
        }
    }

    /**
     * Moves the WebView's fullscreen video view into a WebVideoFragment on the fragment's child
     * manager, and dismisses that same dialog when the page leaves fullscreen.
     */
    private class WebVideoChromeClient extends WebChromeClient {

        private WebVideoFragment webVideoFragment;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            webVideoFragment = new WebVideoFragment(view);

            webVideoFragment.show(fragment.getChildFragmentManager(), "WEB_VIDEO_FRAGMENT");
        }

        @Override
        public void onHideCustomView()
        {
            webVideoFragment.dismiss();
        }
    }
}
