/*
 * Exercises the moments module through its screens: posting to the timeline, commenting and adding
 * an emoji, tagging a member in a moment with an attached photo, searching, and the media and
 * documents pages. Most tests enter through openMoments, which logs in and opens the fourth tab
 * once a known moment shows. Results are checked on screen and in what SocieApiStandIn holds under
 * LIKES, COMMENTS and MOMENTS. DataController's emoji map is read directly where the screen gives
 * no handle on the data. The helpers at the end find the emoji dialog and nested screens by
 * walking fragment managers.
 */
package nl.alvinor.socie.module.sharemoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.module.sharemoment.media.MomentsDocumentsFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The moments module: the timeline and sharing a moment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest {

    /**
     * Paths read back from SocieApiStandIn. MOMENTS already holds one moment, so a newly posted
     * one becomes its second element.
     */
    private static final String LIKES = "communities/5c0000000000000000000001/likes";
    private static final String COMMENTS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000004/comments";
    private static final String MOMENTS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000004/moments";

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
    public void theTimelineTakesANewMoment() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // Index 3 is the fourth tab, the one that shows the timeline.
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(3).getItemId()).performClick();

        AppDriver.waitUntil("the timeline", () -> AppDriver.texts(main).contains("Great training this morning!"));
        AppDriver.screenshot(main, "moments");
        main.findViewById(R.id.write_post_text_view).performClick();
        View sheet = AppDriver.waitForDialog(main, "ADD_MOMENT");

        ((EditText) sheet.findViewById(R.id.write_post_text)).setText("Who joins the run on Sunday?");
        sheet.findViewById(R.id.right_button).performClick();
        // Size 2 means the existing moment plus the new one, so index 1 is the posted moment.
        AppDriver.waitUntil("the posted moment", () -> ((JsonArray) standIn.get(MOMENTS)).size() == 2);
        JsonObject posted = ((JsonArray) standIn.get(MOMENTS)).get(1).getAsJsonObject();
        assertEquals("Who joins the run on Sunday?", posted.get("body").getAsString());
        // the timeline reads it back with its poster when its window has the focus back, as when the sheet closes
        AppDriver.waitUntil("the sheet closed", () -> !sheet.isAttachedToWindow());
        AppDriver.focusWindow(main);
        AppDriver.waitUntil("the new moment", () -> AppDriver.texts(main).contains("Who joins the run on Sunday?"));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("Demo User"));

        // a comment on it goes to its module, and the timeline counts it
        AppDriver.clickText(AppDriver.find(main.getWindow().getDecorView(), WidgetShareMoment.class, "Who joins the run on Sunday?"), "0 comments");
        AppDriver.waitUntil("the comments screen", () -> main.findViewById(R.id.etComment) != null);
        main.findViewById(R.id.etComment).performClick();
        View commentSheet = AppDriver.waitForDialog(main, "ADD_COMMENT");
        ((EditText) commentSheet.findViewById(R.id.write_post_text)).setText("Me, if it is dry");
        commentSheet.findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the posted comment", () -> standIn.get(COMMENTS) != null);
        // The sheet must have detached before the window gets focus and back is pressed, so that
        // back leaves the comments screen and the timeline reloads its count.
        AppDriver.waitUntil("the comment sheet closed", () -> !commentSheet.isAttachedToWindow());
        AppDriver.focusWindow(main);
        main.getOnBackPressedDispatcher().onBackPressed();
        // The widget is looked up again on every poll, so while it is missing the condition is
        // false instead of throwing.
        AppDriver.waitUntil("the comment counted", () -> AppDriver.find(main.getWindow().getDecorView(), WidgetShareMoment.class, "Who joins the run on Sunday?") != null
                && AppDriver.texts(AppDriver.find(main.getWindow().getDecorView(), WidgetShareMoment.class, "Who joins the run on Sunday?")).contains("1 comment"));
    }

    @Test
    public void aMomentTakesAnEmojiAndAComment() throws Exception {
        MainActivity main = openMoments();
        // The typed findViewById returns the first emoji bar in the view tree, which belongs to
        // the first moment shown; its last child opens the emoji choice.
        AppDriver.waitUntil("the moment's emoji button", () -> main.<ViewGroup>findViewById(R.id.llEmojiWidget).getChildCount() > 0);
        ViewGroup emojis = main.findViewById(R.id.llEmojiWidget);
        emojis.getChildAt(emojis.getChildCount() - 1).performClick();
        DialogFragment[] select = new DialogFragment[1];
        AppDriver.waitUntil("the emoji choice", () -> (select[0] = shownDialog(main)) != null);
        GridView grid = select[0].getDialog().findViewById(R.id.gridView);
        // The emoji is read from the adapter at the clicked position, so the checks below match
        // whichever emoji is there.
        String emoji = (String) grid.getItemAtPosition(12);
        grid.performItemClick(grid.getChildAt(12), 12, grid.getItemIdAtPosition(12));

        // Waits until DataController holds exactly one like for this moment with the chosen emoji,
        // and only then reads what was sent.
        AppDriver.waitUntil("the like read back", () -> likesShown("6c0000000000000000000001", emoji));
        // The first stored like is checked, since this test sends only one.
        JsonObject like = ((JsonArray) standIn.get(LIKES)).get(0).getAsJsonObject();
        assertEquals("6c0000000000000000000001", like.get("moment_id").getAsString());
        assertEquals(emoji, like.get("emoji").getAsString());

        // Clicks the first "0 comments" text in the window, the comment link of the moment whose
        // emoji bar was used above.
        AppDriver.clickText(main.getWindow().getDecorView(), "0 comments");
        AppDriver.waitUntil("the comments screen", () -> main.findViewById(R.id.etComment) != null);
        main.findViewById(R.id.etComment).performClick();
        View sheet = AppDriver.waitForDialog(main, "ADD_COMMENT");
        ((EditText) sheet.findViewById(R.id.write_post_text)).setText("Same time next week?");
        sheet.findViewById(R.id.right_button).performClick();

        AppDriver.waitUntil("the posted comment", () -> standIn.get(COMMENTS) != null);
        // the comments screen reads them again when its window has the focus back, as when the sheet closes
        AppDriver.focusWindow(main);
        AppDriver.waitUntil("the comment shown", () -> AppDriver.shows(main, "Demo User - Same time next week?"));
        // moment_id shows that the comment went to the moment and not to another kind of item.
        JsonObject comment = ((JsonArray) standIn.get(COMMENTS)).get(0).getAsJsonObject();
        assertEquals("6c0000000000000000000001", comment.get("moment_id").getAsString());
    }

    @Test
    public void aMomentWithAPhotoAndATaggedMember() throws Exception {
        MainActivity main = openMoments();
        main.findViewById(R.id.write_post_text_view).performClick();
        View sheet = AppDriver.waitForDialog(main, "ADD_MOMENT");

        EditText text = sheet.findViewById(R.id.write_post_text);
        AppDriver.waitUntil("the sheet shown", text::isAttachedToWindow);
        // The field is focused and typed into as a user would, so member completion filters on the
        // text after @.
        text.requestFocus();
        text.append("Well played @Bra");
        // Waits for exactly one match whose item is present, so that committing position 0 picks
        // that member.
        AppDriver.waitUntil("the member to tag", () -> ((AutoCompleteTextView) text).getAdapter().getCount() == 1
                && ((AutoCompleteTextView) text).getAdapter().getItem(0) != null);
        ((AutoCompleteTextView) text).showDropDown();
        AppDriver.waitUntil("the members shown", ((AutoCompleteTextView) text)::isPopupShowing);
        text.onCommitCompletion(new CompletionInfo(0, 0, null));
        // The @ and the partial name are replaced by the member's full name plus a trailing space.
        assertEquals("Well played Bram de Vries ", text.getText().toString());

        // A real 40 by 30 PNG file, so the picked media can be read and uploaded.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted before tapping add media, so the app goes to the picker and no permission
        // request comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        sheet.findViewById(R.id.add_media_button).performClick();
        // Robolectric records the picker intent instead of starting it, and receiveResult returns
        // the file's Uri as if the user had chosen it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        sheet.findViewById(R.id.right_button).performClick();

        AppDriver.waitUntil("the posted moment", () -> ((JsonArray) standIn.get(MOMENTS)).size() == 2);
        JsonObject posted = ((JsonArray) standIn.get(MOMENTS)).get(1).getAsJsonObject();
        // In the sent body the tagged name becomes the token @[0], and the first entry of
        // mentionedMembershipIds carries the member's id.
        assertEquals("Well played @[0] ", posted.get("body").getAsString());
        assertEquals("5e0000000000000000000003", posted.getAsJsonArray("mentionedMembershipIds").get(0).getAsJsonObject().get("_id").getAsString());
        String imageId = posted.getAsJsonArray("images").get(0).getAsJsonObject().get("_id").getAsString();
        // The image id must appear among the community's files, showing that the photo was
        // uploaded as a file.
        assertTrue(standIn.get("communities/5c0000000000000000000001/files").toString().contains(imageId));
        AppDriver.waitUntil("the sheet closed", () -> !sheet.isAttachedToWindow());
        AppDriver.focusWindow(main);
        AppDriver.waitUntil("the tagged member shown", () -> AppDriver.shows(main, "Well played Bram de Vries"));
    }

    @Test
    public void searchingMomentsShowsThoseWithTheText() throws Exception {
        MainActivity main = openMoments();
        Toolbar toolbar = AppDriver.waitForScreen(main, FragmentShareMoment.class, "Great training this morning!").requireView().findViewById(R.id.toolbar);
        // Fires the search menu action directly instead of clicking a toolbar view.
        toolbar.getMenu().performIdentifierAction(R.id.search_menu_item, 0);
        SearchMomentsFragment search = (SearchMomentsFragment) AppDriver.waitForScreen(main, SearchMomentsFragment.class, "Type to search");

        ((EditText) search.requireView().findViewById(R.id.search_edit_text)).setText("training");
        AppDriver.waitUntil("the found moment", () -> AppDriver.texts(search.requireView()).contains("Great training this morning!"));

        ((EditText) search.requireView().findViewById(R.id.search_edit_text)).setText("barbecue");
        AppDriver.waitUntil("no results", () -> !AppDriver.texts(search.requireView()).contains("Great training this morning!")
                && AppDriver.texts(search.requireView()).contains(main.getString(R.string.common_status_no_results)));
    }

    @Test
    public void theMediaAndDocumentsOfTheMoments() throws Exception {
        MainActivity main = openMoments();
        Toolbar toolbar = AppDriver.waitForScreen(main, FragmentShareMoment.class, "Great training this morning!").requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.more_menu_item, 0);
        // The more item opens a dialog, and the most recently shown dialog is taken to be it.
        AppDriver.waitUntil("the options", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Media and documents");

        // The wait needs the media list to hold at least two items before moving on to the
        // documents.
        AppDriver.waitUntil("the media", () -> main.findViewById(R.id.media_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.media_recycler_view)).getAdapter().getItemCount() > 1);
        AppDriver.clickText(main.getWindow().getDecorView(), "Documents");
        AppDriver.waitUntil("the documents", () -> {
            // The documents page sits inside nested fragments, so findScreen searches through the
            // child managers.
            Fragment documents = findScreen(main.getSupportFragmentManager(), MomentsDocumentsFragment.class);
            return documents != null && documents.getView() != null && AppDriver.texts(documents.getView()).contains("Training schedule");
        });
    }

    /**
     * Logs in, opens the fourth tab and returns once the timeline shows a known moment.
     */
    private MainActivity openMoments() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(3).getItemId()).performClick();
        AppDriver.waitUntil("the timeline", () -> AppDriver.texts(main).contains("Great training this morning!"));
        return main;
    }

    /** Whether the moment's emoji bar has read back the like with the emoji (the bar's own list of likes). */
    private static boolean likesShown(String momentId, String emoji) {
        // objectIdsWithEmojis maps an object id to its likes. Exactly one like is required, so a
        // second like for the moment fails the check.
        List<Like> likes = DataController.getInstance().objectIdsWithEmojis.get(momentId);
        return likes != null && likes.size() == 1 && emoji.equals(likes.get(0).emoji);
    }

    /**
     * Only a DialogEmojiSelect whose dialog already exists is returned, so the caller can use
     * getDialog at once.
     */
    private static DialogFragment shownDialog(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogEmojiSelect && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Depth first: a fragment of the wanted type is returned as it is, and other fragments are
     * searched only when added, since getChildFragmentManager throws on a fragment that is not
     * attached.
     */
    private static Fragment findScreen(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : fragment.isAdded() ? findScreen(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
