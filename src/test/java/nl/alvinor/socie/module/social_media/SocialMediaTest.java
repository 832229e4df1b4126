/*
 * Runs the social media module under Robolectric against a SocieApiStandIn instance that is
 * started before each test and stopped after it. The test logs in, opens the "Social media"
 * module, waits until both posts and feeds appear, checks the visible texts, then clicks a feed
 * and checks the intent MainActivity started. AppDriver drives every step, and the standIn field
 * is the only state shared between setUp, the test and tearDown.
 */
package nl.alvinor.socie.module.social_media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The social media module: the page's posts and feeds; a feed opens outside the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialMediaTest {

    /**
     * Replaced before every test, so each test gets its own started instance.
     */
    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when an assertion fails, so a failing test still stops its
        // instance.
        standIn.stop();
    }

    @Test
    public void postsAndFeedsAreShownAndAFeedOpensItsPhotos() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment social = AppDriver.openModule(main, "Social media");
        // The posts and the feeds come in two answers, in either order
        AppDriver.waitUntil("the posts and feeds", () -> AppDriver.texts(social.requireView())
                .containsAll(java.util.Arrays.asList("Club blog", "Great win for the first team today!")));
        // Reading the texts again after the wait means the assertion sees both answers, and
        // passing the list as the message shows every text on failure.
        List<String> texts = AppDriver.texts(social.requireView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Demo Club on Facebook", "Twitter", "Demo Club",
                "Great win for the first team today!", "4", "12")));

        // A Facebook media feed opens the page's photos
        AppDriver.clickText(social.requireView(), "Demo Club on Facebook");
        // Robolectric records the started intent instead of launching anything, so the test stays
        // inside the app. If nothing was started this returns null, and the next line throws.
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.facebook.com/democlub/photos", opened.getDataString());
    }

    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
