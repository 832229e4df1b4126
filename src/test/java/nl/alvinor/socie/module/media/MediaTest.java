/*
 * Drives the media module through Robolectric, logged in as the demo user: the album list, an
 * album's photos and their media viewer, editing, creating and removing, adding a cropped photo,
 * and an article's audio recording. Some tests change standIn's stored JSON with get and put by
 * path before logging in, so the app reads the changed data, and most read it back afterwards to
 * check what the app wrote. uploadFile posts real bytes to standIn over HTTP so picture and audio
 * URLs have content behind them. Sheets and viewers are found by fragment tag, menus as the latest
 * dialog; waitForFragment, toastText and uploadedFile read the shown or stored state.
 */
package nl.alvinor.socie.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCropActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.module.media.add_photos.AddPhotoView;
import nl.alvinor.socie.module.media.add_photos.AddPhotosFragment;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.AudioPlayerActivity;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The media module: albums, an album's photos and the media viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /**
     * The stored album list; an album is this path plus /id, and its photos that plus /photos.
     */
    private static final String ALBUMS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000006/pages/5a0000000000000000000004/albums";

    /**
     * The stored news list of a page; the audio test adds an audioUrl to its first article.
     */
    private static final String NEWS = "communities/5c0000000000000000000001/modules/5f0000000000000000000002/pages/5a0000000000000000000001/news";

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void openAnAlbumAndViewItsPhotos() throws Exception {
        // The first photo's picture is stored with the community's pictures
        String pictureId = uploadFile("communities/5c0000000000000000000001/pictures", "jpg", "image/jpeg", picture(400, 300, Color.GREEN));
        // The first album's first photo gets the uploaded picture's id as its _id and the list is
        // written back, so that photo points at real JPEG data.
        JsonArray albumPhotos = standIn.get(ALBUMS + "/5b0600000000000000000001/photos").getAsJsonArray();
        albumPhotos.get(0).getAsJsonObject().addProperty("_id", pictureId);
        standIn.put(ALBUMS + "/5b0600000000000000000001/photos", albumPhotos);
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = AppDriver.openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("New year's drinks"));
        List<String> texts = AppDriver.texts(media.requireView());
        // each album with its placeholder icon and its photo count
        String placeholder = main.getString(R.string.fa_images);
        // subList starts at the first album's title so texts above the list are left out; the
        // asserted order is title, count, placeholder, title, count.
        assertEquals(Arrays.asList("Summer tournament", "2", placeholder, "New year's drinks", "1"), texts.subList(texts.indexOf("Summer tournament"), texts.size()));

        AppDriver.clickText(media.requireView(), "Summer tournament");
        Fragment album = waitForFragment(main, AlbumFragment.class);
        RecyclerView photos = album.requireView().findViewById(R.id.photos_recycler_view);
        // Waits for items in the adapter and attached rows, since a PhotoWidget row is looked up
        // among the attached children below.
        AppDriver.waitUntil("the photos", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0 && photos.getChildCount() > 0);
        List<String> albumTexts = AppDriver.texts(album.requireView());
        assertTrue(albumTexts.toString(), albumTexts.contains("Photos of the summer tournament."));

        // The album's owner edits it from its menu
        Toolbar albumToolbar = album.requireView().findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as if tapped, without opening the toolbar's
        // overflow.
        albumToolbar.getMenu().performIdentifierAction(R.id.sub_menu_item, 0);
        AppDriver.waitUntil("the album menu", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit") != null);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit");
        DialogFragment[] edit = new DialogFragment[1];
        // EDIT_ALBUM is the edit sheet's tag in the album fragment's child manager.
        AppDriver.waitUntil("the edit sheet", () -> (edit[0] = (DialogFragment) album.getChildFragmentManager().findFragmentByTag("EDIT_ALBUM")) != null
                && edit[0].getView() != null);
        EditText title = edit[0].requireView().findViewById(R.id.title_edit_text);
        assertEquals("Summer tournament", title.getText().toString());
        title.setText("Summer tournament 2025");
        edit[0].requireView().findViewById(R.id.right_button).performClick();
        // Saving is confirmed by a toast, read through toastText.
        AppDriver.waitUntil("the saved message", () -> "The album has been saved".equals(toastText()));
        // The stored album carries the new title, so the save reached standIn.
        assertEquals("Summer tournament 2025", standIn.get(ALBUMS + "/5b0600000000000000000001").getAsJsonObject().get("title").getAsString());

        // The first photo opens in the media viewer
        View[] firstPhoto = new View[1];
        // Scans the attached rows for the first PhotoWidget; the loop stops once one is found and
        // skips other row types.
        AppDriver.waitUntil("the first photo", () -> {
            for (int i = 0; i < photos.getChildCount() && firstPhoto[0] == null; i++) {
                if (photos.getChildAt(i) instanceof PhotoWidget) {
                    firstPhoto[0] = photos.getChildAt(i);
                }
            }
            return firstPhoto[0] != null;
        });
        firstPhoto[0].performClick();
        DialogFragment[] viewer = new DialogFragment[1];
        // The viewer is added under MEDIA_VIEWER to the album fragment's child manager.
        AppDriver.waitUntil("the media viewer", () -> (viewer[0] = (DialogFragment) album.getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER")) != null
                && viewer[0].getView() != null);
        // The details arrive after the viewer opens; more than one text means they are in.
        AppDriver.waitUntil("the photo's details", () -> AppDriver.texts(viewer[0].getDialog().getWindow().getDecorView()).size() > 1);
        List<String> shown = AppDriver.texts(viewer[0].getDialog().getWindow().getDecorView());
        // The counter reads position of total: the first of the album's two photos.
        assertTrue(shown.toString(), shown.contains("1 of 2") && shown.contains("Anna Jansen") && shown.contains("1 comment"));

        // A double tap zooms into the photo
        ZoomableDraweeView photoView = viewer[0].requireView().findViewById(R.id.foreground_image_view);
        AppDriver.waitUntil("the photo laid out", () -> photoView.getWidth() > 0);
        // Both taps share one time base: each lasts 50 ms and the second starts 150 ms after the
        // first, close enough to count as a double tap.
        long time = SystemClock.uptimeMillis();
        tap(photoView, time);
        tap(photoView, time + 150);
        // A scale factor above 1 means the zoom controller has zoomed in.
        AppDriver.waitUntil("the zoomed photo", () -> photoView.getZoomableController().getScaleFactor() > 1);

        // The viewer's menu downloads the photo's picture
        String pictureUrl = standIn.getBaseUrl() + "communities/5c0000000000000000000001/pictures/" + pictureId + "?Authorization=bearer%20";
        View menuButton = viewer[0].requireView().findViewById(R.id.menu_button);
        AppDriver.waitUntil("the viewer's menu button", () -> menuButton.getVisibility() == View.VISIBLE);
        menuButton.performClick();
        AppDriver.waitUntil("the photo menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download") != null);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download");
        // Robolectric's shadow DownloadManager records enqueued requests instead of downloading;
        // exactly one is expected.
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(downloads).getRequestCount());
        DownloadManager.Request download = Shadows.shadowOf(downloads).getRequest(0) != null ? Shadows.shadowOf(downloads).getRequest(0) : Shadows.shadowOf(downloads).getRequest(1);
        assertTrue(Shadows.shadowOf(download).getUri().toString(), Shadows.shadowOf(download).getUri().toString().startsWith(pictureUrl));
        // The MIME type on the request matches the JPEG uploaded above.
        assertEquals("image/jpeg", Shadows.shadowOf(download).getMimeType());
    }

    @Test
    public void closingTheEditSheetBeforeTheAlbumIsSavedStillSavesIt() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = AppDriver.openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("Summer tournament"));
        AppDriver.clickText(media.requireView(), "Summer tournament");
        Fragment album = waitForFragment(main, AlbumFragment.class);
        ((Toolbar) album.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sub_menu_item, 0);
        AppDriver.waitUntil("the album menu", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit") != null);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit");
        DialogFragment[] edit = new DialogFragment[1];
        AppDriver.waitUntil("the edit sheet", () -> (edit[0] = (DialogFragment) album.getChildFragmentManager().findFragmentByTag("EDIT_ALBUM")) != null
                && edit[0].getView() != null);
        ((EditText) edit[0].requireView().findViewById(R.id.title_edit_text)).setText("Summer tournament 2025");
        edit[0].requireView().findViewById(R.id.right_button).performClick();
        // the sheet is closed at once, before the save's answer has come in
        edit[0].dismiss();

        // The save is checked in the stored album, as the dismissed sheet no longer shows
        // anything.
        AppDriver.waitUntil("the album saved", () -> "Summer tournament 2025".equals(standIn.get(ALBUMS + "/5b0600000000000000000001").getAsJsonObject().get("title").getAsString()));
        // Going back to the album list makes it read the albums again, so the new title must
        // appear there as well.
        main.onBackPressed();
        AppDriver.waitUntil("the albums read again", () -> AppDriver.texts(media.requireView()).contains("Summer tournament 2025"));
    }

    @Test
    public void removeAPhotoOfAnAlbumReadAsMediaItemsFromTheViewersMenu() {
        // The album names the album whose items it shows (itself): its photos are read as media items
        JsonArray albums = standIn.get(ALBUMS).getAsJsonArray();
        albums.get(0).getAsJsonObject().addProperty("albumId", "5b0600000000000000000001");
        standIn.put(ALBUMS, albums);
        // items is the album's photos path without the v2/app/ prefix, e.g.
        // communities/…/albums/5b0600000000000000000001/photos; it is filled with the same photo
        // list.
        String items = ALBUMS.substring("v2/app/".length()) + "/5b0600000000000000000001/photos";
        standIn.put(items, standIn.get(ALBUMS + "/5b0600000000000000000001/photos"));
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = AppDriver.openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("Summer tournament"));
        AppDriver.clickText(media.requireView(), "Summer tournament");
        RecyclerView photos = waitForFragment(main, AlbumFragment.class).requireView().findViewById(R.id.photos_recycler_view);
        // the second photo, the user's own
        AppDriver.waitUntil("the media items", () -> photos.findViewHolderForAdapterPosition(2) != null
                && photos.findViewHolderForAdapterPosition(2).itemView instanceof MediaItemWidget);
        // findViewHolderForAdapterPosition is null until that position is laid out, hence the wait
        // above.
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();

        DialogFragment[] viewer = new DialogFragment[1];
        // This viewer is in the activity's own fragment manager, not the album's child manager.
        AppDriver.waitUntil("the viewer's menu button", () -> (viewer[0] = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MEDIA_VIEWER")) != null
                && viewer[0].getView() != null && viewer[0].requireView().findViewById(R.id.menu_button).getVisibility() == View.VISIBLE);
        viewer[0].requireView().findViewById(R.id.menu_button).performClick();
        // Remove, then Remove in the sheet that asks to confirm
        for (String option : new String[]{"Remove", "Remove"}) {
            AppDriver.waitUntil("the sheet's " + option, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option) != null);
            AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
        }
        // One of the two items is left; its id shows which one was removed.
        AppDriver.waitUntil("the photo removed", () -> standIn.get(items).getAsJsonArray().size() == 1);
        assertEquals("5b0610000000000000000001", standIn.get(items).getAsJsonArray().get(0).getAsJsonObject().get("_id").getAsString());
    }

    @Test
    public void theViewersMenuOpensThePhotoSheetAfterTheScreenIsTurned() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = AppDriver.openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("Summer tournament"));
        AppDriver.clickText(media.requireView(), "Summer tournament");
        RecyclerView photos = waitForFragment(main, AlbumFragment.class).requireView().findViewById(R.id.photos_recycler_view);
        AppDriver.waitUntil("the photos", () -> photos.findViewHolderForAdapterPosition(1) != null
                && photos.findViewHolderForAdapterPosition(1).itemView instanceof PhotoWidget);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        View viewer = AppDriver.waitForDialog(main, "MEDIA_VIEWER");
        AppDriver.waitUntil("the viewer's menu button", () -> viewer.findViewById(R.id.menu_button).getVisibility() == View.VISIBLE);

        // the screen is turned: the activity is made again from its saved state
        Bundle state = new Bundle();
        // Pause, save state, stop and destroy go through Instrumentation in the order a
        // configuration change uses; state then restores a new MainActivity with the same intent.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnSaveInstanceState(main, state);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        MainActivity turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        // The restored viewer must be found again in the new activity and its menu must still open
        // the photo sheet.
        View menuButton = AppDriver.waitForDialog(turned, "MEDIA_VIEWER").findViewById(R.id.menu_button);
        AppDriver.waitUntil("the turned viewer's menu button", () -> menuButton.getVisibility() == View.VISIBLE);
        menuButton.performClick();
        AppDriver.waitUntil("the photo menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download") != null);
    }

    @Test
    public void addAPhotoToAnAlbumAfterCroppingIt() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = AppDriver.openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("Summer tournament"));
        AppDriver.clickText(media.requireView(), "Summer tournament");
        Fragment album = waitForFragment(main, AlbumFragment.class);
        Toolbar albumToolbar = album.requireView().findViewById(R.id.toolbar);
        // The item must both exist and be visible before it is triggered.
        AppDriver.waitUntil("the add photos button", () -> albumToolbar.getMenu().findItem(R.id.add_photos_item) != null
                && albumToolbar.getMenu().findItem(R.id.add_photos_item).isVisible());
        albumToolbar.getMenu().performIdentifierAction(R.id.add_photos_item, 0);
        DialogFragment[] addPhotos = new DialogFragment[1];
        AppDriver.waitUntil("the add photos sheet", () -> (addPhotos[0] = (DialogFragment) album.getChildFragmentManager()
                .findFragmentByTag(AddPhotosFragment.class.getName())) != null && addPhotos[0].getView() != null);
        View sheet = addPhotos[0].requireView();
        assertTrue(AppDriver.texts(sheet).toString(), AppDriver.texts(sheet).contains("Add photos"));

        // The user picks a photo of 300 x 200 from the device
        File picked = new File(main.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        sheet.findViewById(R.id.add_photos_button).performClick();
        // The sheet starts a content picker for images; the shadow records the intent, and
        // receiveResult hands back the picked file's Uri as the picker would.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Shadows.shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        RecyclerView photos = sheet.findViewById(R.id.photos_recycler_view);
        // Exactly one AddPhotoView row: the picked photo.
        AppDriver.waitUntil("the picked photo", () -> photos.getChildCount() == 1 && photos.getChildAt(0) instanceof AddPhotoView);

        // Tapping it opens it in the media viewer, whose edit button crops it
        photos.getChildAt(0).performClick();
        DialogFragment[] viewer = new DialogFragment[1];
        // Here the viewer sits in the add-photos sheet's child manager, and its edit button must
        // be visible.
        AppDriver.waitUntil("the media viewer", () -> (viewer[0] = (DialogFragment) addPhotos[0].getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER")) != null
                && viewer[0].getView() != null && viewer[0].requireView().findViewById(R.id.edit_button) != null
                && viewer[0].requireView().findViewById(R.id.edit_button).getVisibility() == View.VISIBLE);
        viewer[0].requireView().findViewById(R.id.edit_button).performClick();
        // Edit starts UCropActivity for a result; a real instance is built from that intent and
        // set up.
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The crop screen must report RESULT_OK right after setup, with no taps; its code and data
        // are then handed back to main.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cropScreen).getResultCode());
        Shadows.shadowOf(main).receiveResult(crop.intent, Shadows.shadowOf(cropScreen).getResultCode(), Shadows.shadowOf(cropScreen).getResultIntent());
        // Back closes the viewer and returns to the sheet.
        viewer[0].requireView().findViewById(R.id.back_button).performClick();

        // Adding sends the cropped photo (a PNG now) to the album
        sheet.findViewById(R.id.right_button).performClick();
        JsonObject[] uploaded = new JsonObject[1];
        AppDriver.waitUntil("the uploaded photo", () -> (uploaded[0] = uploadedFile("5b0600000000000000000001")) != null);
        // uploadedFile finds the stored file by album_id; its fields give the upload path, the
        // uploading membership and png as the type after cropping.
        assertEquals("communities/5c0000000000000000000001/albums/", uploaded[0].get("path").getAsString());
        assertEquals("5e0000000000000000000001", uploaded[0].get("membership_id").getAsString());
        assertEquals("png", uploaded[0].get("fileName").getAsString());
        // The loading animation hidden again means the upload has finished.
        AppDriver.waitUntil("the upload finished", () -> album.requireView().findViewById(R.id.loading_animation_container).getVisibility() == View.GONE);
    }

    @Test
    public void anArticlesRecordingPlaysInTheAudioPlayer() throws Exception {
        // The article's recording, a WAV file of one second, is stored with the community's files
        String fileId = uploadFile("communities/5c0000000000000000000001/amazon_files", "opening.wav", "audio/wav", oneSecondWav());
        // The URL names the uploaded file with its name as a query; the first article gets it as
        // audioUrl.
        String audioUrl = standIn.getBaseUrl() + "communities/5c0000000000000000000001/amazon_files/" + fileId + "?name=opening.wav";
        JsonArray news = standIn.get(NEWS).getAsJsonArray();
        news.get(0).getAsJsonObject().addProperty("audioUrl", audioUrl);
        standIn.put(NEWS, news);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The second bottom navigation tab is opened by clicking the view whose id is that menu
        // item's id.
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(1).getItemId()).performClick();
        AppDriver.waitUntil("the page's articles", () -> AppDriver.texts(main).contains("Season opening on Saturday"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Season opening on Saturday");
        // isShown is true only when the button and all its ancestors are visible.
        AppDriver.waitUntil("the listen button", () -> main.findViewById(R.id.listen_button) != null && main.findViewById(R.id.listen_button).isShown());
        main.findViewById(R.id.listen_button).performClick();

        Activity audioPlayer = AppDriver.follow(main);
        assertTrue(audioPlayer instanceof AudioPlayerActivity);
        // The article's URL reaches the player activity unchanged in the audio_url extra.
        assertEquals(audioUrl, audioPlayer.getIntent().getStringExtra("audio_url"));
        PlayerView playerView = audioPlayer.findViewById(R.id.player_view);
        Player player = playerView.getPlayer();
        // READY or ENDED both mean loaded; a one-second clip that starts by itself may already
        // have ended when polled.
        AppDriver.waitUntil("the recording loaded", () -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        // 1000 ms: 8000 samples at 8000 samples per second.
        assertEquals(1000, player.getDuration());
        // playWhenReady true means playback starts by itself once loaded.
        assertTrue(player.getPlayWhenReady());
        AppDriver.screenshot(audioPlayer, "audio_player");
    }

    /** A WAV recording of one second: 8000 samples of 16 bits, mono, of a 440 Hz tone. */
    private static byte[] oneSecondWav() {
        int samples = 8000;
        // 44 header bytes plus 2 bytes per 16-bit sample: 44 + 16000 = 16044 bytes; WAV fields are
        // little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size less its 8-byte id and size field: 16044 - 8 = 16036,
        // which is 36 + 16000.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        // fmt chunk of 16 bytes: format 1 (PCM), 1 channel, 8000 samples per second, 16000 bytes
        // per second (8000 x 2), 2 bytes per frame, 16 bits per sample.
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000 * 2).putShort((short) 2).putShort((short) 16);
        // data chunk size: 16000 bytes of samples.
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Sample i is sin(2π·440·i/8000) scaled to 8000, well within the 16-bit range of
            // ±32767; i = 0 gives 0.
            wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000));
        }
        // The buffer is filled exactly to its capacity, so the whole backing array is the file.
        return wav.array();
    }

    /** A finger's tap at the middle of the view at the time. */
    private static void tap(View view, long time) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down at time, up 50 ms later, both at the view's centre, with no meta state.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // obtain draws from a pool, so both events are recycled after dispatch.
        down.recycle();
        up.recycle();
    }

    /** The file the stand-in received for the album, or null. */
    private JsonObject uploadedFile(String albumId) {
        // Null before any file is stored; entries without album_id are skipped and the first match
        // is returned.
        JsonElement files = standIn.get("communities/5c0000000000000000000001/files");
        if (files != null) {
            for (JsonElement file : files.getAsJsonArray()) {
                if (file.getAsJsonObject().has("album_id") && albumId.equals(file.getAsJsonObject().get("album_id").getAsString())) {
                    return file.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Sends a file to the stand-in as the app's upload does; answers the new file's id. */
    private String uploadFile(String path, String fileName, String contentType, byte[] data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // A one-part multipart body with the boundary part: opening delimiter, part headers naming
        // the file and its type, a blank line, the raw bytes, then the closing delimiter ending in
        // --.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // ISO-8859-1 writes each header character as one byte.
        body.write(("--part\r\nContent-Disposition: form-data; name=\"\"; filename=\"" + fileName + "\"\r\nContent-Type: " + contentType
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(data);
        body.write("\r\n--part--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // Reading the answer sends the request; an error status makes getInputStream throw and
        // fails the test, otherwise the JSON answer's _id is the new file's id.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("_id").getAsString();
        }
    }

    /** A JPEG picture of the size in one colour. */
    private static byte[] picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void createANewAlbumWithATitle() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = AppDriver.openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("New year's drinks"));
        Toolbar toolbar = media.requireView().findViewById(R.id.toolbar);
        // action_album_add opens the sheet tagged NEW_ALBUM in the media fragment's child manager.
        toolbar.getMenu().performIdentifierAction(R.id.action_album_add, 0);
        DialogFragment[] newAlbum = new DialogFragment[1];
        AppDriver.waitUntil("the new album sheet", () -> (newAlbum[0] = (DialogFragment) media.getChildFragmentManager().findFragmentByTag("NEW_ALBUM")) != null
                && newAlbum[0].getView() != null);
        View sheet = newAlbum[0].requireView();

        // Without a title the album is not created
        sheet.findViewById(R.id.right_button).performClick();
        // Checked without waiting: the missing title is reported on the click itself.
        assertEquals("Enter a title", toastText());

        ((EditText) sheet.findViewById(R.id.title_edit_text)).setText("Spring cleaning");
        ((EditText) sheet.findViewById(R.id.summary_edit_text)).setText("Cleaning the club house together.");
        sheet.findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the created message", () -> "The album has been created".equals(toastText()));
        JsonArray albums = standIn.get(ALBUMS).getAsJsonArray();
        // The new album is expected last in the stored list.
        JsonObject created = albums.get(albums.size() - 1).getAsJsonObject();
        assertEquals("Spring cleaning", created.get("title").getAsString());
        assertEquals("Cleaning the club house together.", created.get("summary").getAsString());
        // editBy is EVERYONE when the sheet's default is left unchanged.
        assertEquals("EVERYONE", created.get("editBy").getAsString());
    }

    /**
     * Text of the latest toast's custom view under text_toast, or null when no toast has been
     * shown.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString();
    }

    /**
     * Polls the primary navigation fragment of the selected fragment's child manager until it is
     * of that type and has a view; the assignment inside isInstance keeps the last candidate,
     * which is returned.
     */
    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
