package nl.alvinor.socie.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

/** The news module: its page of articles, an article, and the article's comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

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
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(1).getItemId()).performClick();

        AppDriver.waitUntil("the page's articles", () -> AppDriver.texts(main).contains("New clubhouse hours"));
        AppDriver.screenshot(main, "news");
        AppDriver.clickText(main.getWindow().getDecorView(), "Season opening on Saturday");

        AppDriver.waitUntil("the article", () -> AppDriver.shows(main, "The new season opens on Saturday"));
        AppDriver.screenshot(main, "article");
        AppDriver.clickText(main.getWindow().getDecorView(), "1 comment");

        AppDriver.waitUntil("the comments", () -> AppDriver.shows(main, "Anna Jansen - Looking forward to it!"));
        AppDriver.screenshot(main, "comments");
        main.findViewById(R.id.etComment).performClick();
        View sheet = AppDriver.waitForDialog(main, "ADD_COMMENT");
        ((EditText) sheet.findViewById(R.id.write_post_text)).setText("See you there");
        sheet.findViewById(R.id.right_button).performClick();

        AppDriver.waitUntil("the posted comment", () -> standIn.get(COMMENTS) != null);
        JsonObject posted = ((JsonArray) standIn.get(COMMENTS)).get(0).getAsJsonObject();
        assertEquals("See you there", posted.get("body").getAsString());
        assertEquals("6a0000000000000000000001", posted.get("news_id").getAsString());
    }
}
