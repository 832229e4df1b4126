package nl.alvinor.socie.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The media module: albums, an album's photos and the media viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    private static final String ALBUMS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000006/pages/5a0000000000000000000004/albums";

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
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("New year's drinks"));
        List<String> texts = AppDriver.texts(media.requireView());
        // each album with its photo count
        assertEquals(Arrays.asList("Summer tournament", "2", "New year's drinks", "1"), texts.subList(texts.indexOf("Summer tournament"), texts.size()));

        AppDriver.clickText(media.requireView(), "Summer tournament");
        Fragment album = waitForFragment(main, AlbumFragment.class);
        RecyclerView photos = album.requireView().findViewById(R.id.photos_recycler_view);
        AppDriver.waitUntil("the photos", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0 && photos.getChildCount() > 0);
        List<String> albumTexts = AppDriver.texts(album.requireView());
        assertTrue(albumTexts.toString(), albumTexts.contains("Photos of the summer tournament."));

        // The album's owner edits it from its menu
        Toolbar albumToolbar = album.requireView().findViewById(R.id.toolbar);
        albumToolbar.getMenu().performIdentifierAction(R.id.sub_menu_item, 0);
        AppDriver.waitUntil("the album menu", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit") != null);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit");
        DialogFragment[] edit = new DialogFragment[1];
        AppDriver.waitUntil("the edit sheet", () -> (edit[0] = (DialogFragment) album.getChildFragmentManager().findFragmentByTag("EDIT_ALBUM")) != null
                && edit[0].getView() != null);
        EditText title = edit[0].requireView().findViewById(R.id.title_edit_text);
        assertEquals("Summer tournament", title.getText().toString());
        title.setText("Summer tournament 2025");
        edit[0].requireView().findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the saved message", () -> "The album has been saved".equals(toastText()));
        assertEquals("Summer tournament 2025", standIn.get(ALBUMS + "/5b0600000000000000000001").getAsJsonObject().get("title").getAsString());

        // The first photo opens in the media viewer
        View[] firstPhoto = new View[1];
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
        AppDriver.waitUntil("the media viewer", () -> (viewer[0] = (DialogFragment) album.getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER")) != null
                && viewer[0].getView() != null);
        AppDriver.waitUntil("the photo's details", () -> AppDriver.texts(viewer[0].getDialog().getWindow().getDecorView()).size() > 1);
        List<String> shown = AppDriver.texts(viewer[0].getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("1 of 2") && shown.contains("Anna Jansen") && shown.contains("1 comment"));
    }

    @Test
    public void createANewAlbumWithATitle() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment media = openModule(main, "Media");
        AppDriver.waitUntil("the albums", () -> AppDriver.texts(media.requireView()).contains("New year's drinks"));
        Toolbar toolbar = media.requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_album_add, 0);
        DialogFragment[] newAlbum = new DialogFragment[1];
        AppDriver.waitUntil("the new album sheet", () -> (newAlbum[0] = (DialogFragment) media.getChildFragmentManager().findFragmentByTag("NEW_ALBUM")) != null
                && newAlbum[0].getView() != null);
        View sheet = newAlbum[0].requireView();

        // Without a title the album is not created
        sheet.findViewById(R.id.right_button).performClick();
        assertEquals("Enter a title", toastText());

        ((EditText) sheet.findViewById(R.id.title_edit_text)).setText("Spring cleaning");
        ((EditText) sheet.findViewById(R.id.summary_edit_text)).setText("Cleaning the club house together.");
        sheet.findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the created message", () -> "The album has been created".equals(toastText()));
        JsonArray albums = standIn.get(ALBUMS).getAsJsonArray();
        JsonObject created = albums.get(albums.size() - 1).getAsJsonObject();
        assertEquals("Spring cleaning", created.get("title").getAsString());
        assertEquals("Cleaning the club house together.", created.get("summary").getAsString());
        assertEquals("EVERYONE", created.get("editBy").getAsString());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString();
    }

    private static Fragment openModule(MainActivity main, String name) {
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size() - 1).getItemId()).performClick();
        AppDriver.waitUntil("the menu item " + name, () -> AppDriver.findText(main.getWindow().getDecorView(), name) != null);
        Fragment menu = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        AppDriver.clickText(main.getSelectedFragment().requireView(), name);
        Fragment[] module = new Fragment[1];
        AppDriver.waitUntil("the module " + name, () -> (module[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment()) != menu
                && module[0] != null && module[0].getView() != null);
        return module[0];
    }

    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
