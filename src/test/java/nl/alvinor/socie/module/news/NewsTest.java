/*
 * Drives the app under Robolectric through its news screens, checking what is shown and what the
 * app sends. Each test logs in with the demo account through AppDriver, moves around by clicking
 * views, and polls with waitUntil because screens and posts complete later. setUp starts standIn
 * before each test and tearDown stops it, so every test begins from standIn's seeded data. The
 * tests cover three things: posting a comment on an article, carrying comment and emoji counts
 * back to the article, the overview and the news list, and closing a full-screen web video when
 * the activity is recreated from saved state.
 */
package nl.alvinor.socie.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.module.overview.NewsItemWidget;
import nl.alvinor.socie.module.overview.OverviewFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The news module: its page of articles, an article, and the article's comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    /**
     * Path where standIn stores what the app posts as comments; the first test reads it as a JSON
     * array and takes element 0 as the new comment.
     */
    private static final String COMMENTS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000002/comments";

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
    public void anArticleOfThePageShowsItsCommentsAndTakesANewOne() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // Item index 1 of the bottom navigation is the tab that shows the page of articles;
        // clicking the item's own view lets the app's listener switch tabs.
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(1).getItemId()).performClick();

        AppDriver.waitUntil("the page's articles", () -> AppDriver.texts(main).contains("New clubhouse hours"));
        AppDriver.screenshot(main, "news");
        // clickText searches the whole window from the decor view, so the article title is found
        // wherever the list places it.
        AppDriver.clickText(main.getWindow().getDecorView(), "Season opening on Saturday");

        AppDriver.waitUntil("the article", () -> AppDriver.shows(main, "The new season opens on Saturday"));
        AppDriver.screenshot(main, "article");
        // The link reads "1 comment" because the seeded article already has the comment that the
        // next screen shows.
        AppDriver.clickText(main.getWindow().getDecorView(), "1 comment");

        AppDriver.waitUntil("the comments", () -> AppDriver.shows(main, "Anna Jansen - Looking forward to it!"));
        AppDriver.screenshot(main, "comments");
        main.findViewById(R.id.etComment).performClick();
        // Clicking the input opens the writing sheet as a dialog tagged ADD_COMMENT; the text goes
        // in write_post_text and right_button sends it.
        View sheet = AppDriver.waitForDialog(main, "ADD_COMMENT");
        ((EditText) sheet.findViewById(R.id.write_post_text)).setText("See you there");
        sheet.findViewById(R.id.right_button).performClick();

        // Posting is asynchronous, so the assertions run only once standIn holds something at
        // COMMENTS; news_id must match the article opened above.
        AppDriver.waitUntil("the posted comment", () -> standIn.get(COMMENTS) != null);
        JsonObject posted = ((JsonArray) standIn.get(COMMENTS)).get(0).getAsJsonObject();
        assertEquals("See you there", posted.get("body").getAsString());
        assertEquals("6a0000000000000000000001", posted.get("news_id").getAsString());
    }

    @Test
    public void anArticleCountsItsCommentsAndEmojisWhereverItIsRead() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        // This time the article is reached from the overview's news widget instead of the news
        // tab, and find returns null until the widget has loaded.
        AppDriver.waitUntil("the overview's news", () -> AppDriver.find(main.getWindow().getDecorView(), NewsItemWidget.class, "New clubhouse hours") != null);
        AppDriver.find(main.getWindow().getDecorView(), NewsItemWidget.class, "New clubhouse hours").performClick();
        Fragment article = AppDriver.waitForScreen(main, ArticleFragment.class, "New clubhouse hours");
        // This article starts with no comments, so its link reads "0 comments".
        AppDriver.clickText(article.requireView(), "0 comments");
        AppDriver.waitUntil("the comments screen", () -> main.findViewById(R.id.etComment) != null);
        main.findViewById(R.id.etComment).performClick();
        View sheet = AppDriver.waitForDialog(main, "ADD_COMMENT");
        ((EditText) sheet.findViewById(R.id.write_post_text)).setText("Is the kitchen open that late too?");
        sheet.findViewById(R.id.right_button).performClick();
        // The back press is sent only after the sheet has detached, so the comment has gone out
        // and the comments screen is the one left.
        AppDriver.waitUntil("the sheet closed", () -> !sheet.isAttachedToWindow());
        main.getOnBackPressedDispatcher().onBackPressed();

        // the article, read again, counts the comment, and takes an emoji
        Fragment again = AppDriver.waitForScreen(main, ArticleFragment.class, "New clubhouse hours");
        AppDriver.focusWindow(main);
        AppDriver.waitUntil("the comment counted", () -> AppDriver.texts(again.requireView()).contains("1 comment"));
        ViewGroup emojis = again.requireView().findViewById(R.id.llEmojiWidget);
        // The emoji row fills only after the article loads; its last child is the button that
        // opens the emoji picker.
        AppDriver.waitUntil("the emoji button", () -> emojis.getChildCount() > 0);
        emojis.getChildAt(emojis.getChildCount() - 1).performClick();
        DialogEmojiSelect[] select = new DialogEmojiSelect[1];
        // The picker is a DialogFragment found among the activity's fragments. The one-element
        // array hands it out of the lambda, and the wait also needs its dialog, because the grid
        // is read from that dialog.
        AppDriver.waitUntil("the emoji choice", () -> (select[0] = (DialogEmojiSelect) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof DialogEmojiSelect).findFirst().orElse(null)) != null && select[0].getDialog() != null);
        GridView grid = select[0].getDialog().findViewById(R.id.gridView);
        // The item at position 12 is read as the emoji string before it is clicked, so the later
        // check can look for that emoji followed by " 1".
        String emoji = (String) grid.getItemAtPosition(12);
        grid.performItemClick(grid.getChildAt(12), 12, grid.getItemIdAtPosition(12));
        AppDriver.waitUntil("the emoji read back", () -> AppDriver.texts(again.requireView()).contains(emoji + " 1"));
        AppDriver.screenshot(main, "article_counted");

        // the overview and the page's list count both
        String counts = main.getString(R.string.fa_comment) + " 1 " + main.getString(R.string.fa_smile_o) + " 1";
        main.getOnBackPressedDispatcher().onBackPressed();
        Fragment overview = AppDriver.waitForScreen(main, OverviewFragment.class, "New clubhouse hours");
        AppDriver.focusWindow(main);
        // counts is the comment icon string, " 1 ", the smile icon string, then " 1", so the
        // item's line must end with one comment and one emoji.
        AppDriver.waitUntil("the overview's counts", () -> showsCounts(overview.requireView(), counts));
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(1).getItemId()).performClick();
        // The news tab's list uses the same widget and must show the same counts as the overview.
        Fragment news = AppDriver.waitForScreen(main, NewsFragment.class, "New clubhouse hours");
        AppDriver.waitUntil("the list's counts", () -> showsCounts(news.requireView(), counts));
    }

    @Test
    public void aWebVideoShownFullScreenClosesWhenTheScreenIsRebuilt() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment overview = AppDriver.waitForScreen(main, OverviewFragment.class, "New clubhouse hours");
        // A web page's video full screen, as VideoPlayerHelper shows it
        new WebVideoFragment(new View(main)).show(overview.getChildFragmentManager(), "WEB_VIDEO_FRAGMENT");
        // Showing the dialog in the overview's child fragment manager puts it among the fragments
        // that the saved state restores.
        AppDriver.waitForDialog(main, "WEB_VIDEO_FRAGMENT");

        // Rotated: the screen is rebuilt from its saved state, without the web page's video view
        Bundle saved = new Bundle();
        // The saved Bundle is all that the new MainActivity built with setup(saved) receives, so
        // the video dialog is restored without the View that was given to its constructor.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        // Walks the host fragments, then their screens, and looks for the tagged dialog in each
        // screen's child manager; the wait passes once none of them is still showing.
        AppDriver.waitUntil("the empty video closed", () -> rebuilt.getSupportFragmentManager().getFragments().stream()
                .flatMap(host -> host.getChildFragmentManager().getFragments().stream())
                .map(screen -> (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("WEB_VIDEO_FRAGMENT"))
                .noneMatch(video -> video != null && video.getDialog() != null && video.getDialog().isShowing()));
    }

    /** Whether the shown item of "New clubhouse hours" ends its line with the counts. */
    private static boolean showsCounts(View screen, String counts) {
        // find returns null while the item is not on screen yet, which makes this false so
        // waitUntil keeps polling.
        View item = AppDriver.find(screen, NewsItemWidget.class, "New clubhouse hours");
        return item != null && AppDriver.texts(item).stream().anyMatch(text -> text.endsWith(counts));
    }
}
