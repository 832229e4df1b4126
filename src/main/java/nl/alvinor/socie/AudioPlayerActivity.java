/*
 * Plays an audio URL from the launching intent in an ExoPlayer shown in a PlayerView, with a media
 * notification bound to the same player. onCreate sets things up in a fixed order: a background
 * thread reads the stream's title for the toolbar, the player is built before the notification
 * manager that attaches to it, and artwork is fetched on another background thread before playback
 * starts. Results from both threads are posted back with runOnUiThread, because only the main
 * thread may touch views.
 */
package nl.alvinor.socie;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;

public class AudioPlayerActivity extends ParentCommunityActivity {
    /**
     * The id and channel are passed to the notification builder; the channel's visible name comes
     * from app_name.
     */
    private static final int NOTIFICATION_ID = 8282;
    private static final String CHANNEL_ID = "SOCIE";

    /**
     * Shared between the background thread that sets the source and the UI-thread runnable that
     * later reads the title from it.
     */
    private final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    private PlayerView playerView;
    private SimpleExoPlayer exoPlayer;
    private PlayerNotificationManager playerNotificationManager;

    private String audioUrl;
    private String imageUrl;

    private Bitmap iconBitmap;

    public AudioPlayerActivity() {
        // The layout is handed to the parent constructor, so onCreate looks up views right after
        // super.onCreate without calling setContentView.
        super(R.layout.audio_player_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerView = findViewById(R.id.player_view);
        // Both extras are read before the setup calls because the metadata and artwork threads
        // read these fields.
        audioUrl = getIntent().getStringExtra("audio_url");
        imageUrl = getIntent().getStringExtra("image_url");

        setupMetadataRetriever();
        setupToolbar();
        setupPlayer();
        setupPlaybackNotification();

        loadImage();
        playAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The notification manager is detached from the player before the player is released, so
        // it no longer holds a released instance.
        playerNotificationManager.setPlayer(null);
        exoPlayer.release();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolbarHelper.init(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupPlayer() {
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(exoPlayer);
    }

    private void setupPlaybackNotification() {
        playerNotificationManager = new PlayerNotificationManager.Builder(this, NOTIFICATION_ID, CHANNEL_ID).setChannelNameResourceId(R.string.app_name).build();
        playerNotificationManager.setPlayer(exoPlayer);
    }

    private void setupMetadataRetriever() {
        // setDataSource on a remote URL can block on the network, so it runs off the main thread.
        new Thread(new SetMetadataSourceRunnable()).start();
    }

    private void loadImage() {
        if (!TextUtils.isEmpty(imageUrl)) {
            new Thread(new UpdatePlayerArtworkRunnable()).start();
        }
    }

    private void playAudio() {
        exoPlayer.setMediaItem(MediaItem.fromUri(audioUrl));
        exoPlayer.prepare();
        // Playback starts on its own once prepare has buffered enough, so no separate play call is
        // needed.
        exoPlayer.setPlayWhenReady(true);
    }

    private final class SetMetadataSourceRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // A RuntimeException from setDataSource is recorded to Crashlytics and the toolbar
                // title is left unchanged; the title lookup itself runs later on the UI thread,
                // outside this try.
                metadataRetriever.setDataSource(audioUrl);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        ToolbarHelper.setTitle(AudioPlayerActivity.this, title);
                    }
                });
            } catch (RuntimeException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    private final class UpdatePlayerArtworkRunnable implements Runnable {
        @Override
        public void run() {
            // Downloads the image on this background thread, then hands the bitmap to the UI
            // thread to become the player's default artwork.
            iconBitmap = ImageHelper.getBitmapFromUrl(imageUrl);
            runOnUiThread(new SetPlayerArtworkRunnable(iconBitmap));
        }
    }

    private final class SetPlayerArtworkRunnable implements Runnable {
        private final Bitmap bitmap;

        private SetPlayerArtworkRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Drawable d = new BitmapDrawable(getResources(), bitmap);
            playerView.setDefaultArtwork(d);
        }
    }
}
