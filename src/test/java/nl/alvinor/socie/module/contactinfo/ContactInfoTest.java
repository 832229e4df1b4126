/*
 * Logs in as the demo user, opens the Information module and checks that its texts include the
 * community's description, contact fields and member counts per group. It then goes back and opens
 * the Websites module, and checks which URL its WebView loaded.
 */
package nl.alvinor.socie.module.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The information module (the community's contact information and groups) and the websites module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactInfoTest {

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
    public void informationShowsTheCommunitysContactsAndWebsitesItsPage() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment information = AppDriver.openModule(main, "Information");
        // Waits for a group name before reading all texts once.
        AppDriver.waitUntil("the groups", () -> AppDriver.texts(information.requireView()).contains("Bar committee"));
        List<String> texts = AppDriver.texts(information.requireView());
        // containsAll ignores order and any other texts. The location is one text with line breaks
        // inside it, and the list of texts is the failure message.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Demo Club", "Demo Club is a sports club for young and old.",
                "Website", "https://demo-club.example", "E-mail address", "info@demo-club.example", "Phone number", "+31 20 123 4567",
                "Location", "Club house\nSportlaan 12\n1234 AB, Amsterdam\nNetherlands", "Board", "5 members", "1 member")));

        // Leaves the Information module before Websites is opened from the same activity.
        main.onBackPressed();
        Fragment websites = AppDriver.openModule(main, "Websites");
        WebView webView = websites.requireView().findViewById(R.id.webView);
        // Robolectric's shadow records the last URL the WebView loaded; it is the website shown
        // under Information with a trailing slash added.
        assertEquals("https://demo-club.example/", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
