/*
 * Robolectric tests of logging in on the start screen. AppDriver.enterLogIn fills in e-mail and
 * password and returns the view that holds the log in button, which the tests tap. On success the
 * app goes back to the splash screen and on to MainActivity with a five-item bottom menu and its
 * first item selected. On a wrong password the server's message must appear and the button must be
 * usable again.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Logging in from the start screen with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogInTest {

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
    public void logInWithTheDemoUserOpensTheCommunity() throws Exception {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        // enterLogIn returns the view holding the log in button, so the button is looked up in
        // that view.
        AppDriver.enterLogIn(start, AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD).findViewById(R.id.log_in_button).performClick();

        // After a successful log in the start screen leads back to the splash screen, which leads
        // on to the main screen.
        Activity splash = AppDriver.follow(start);
        assertTrue(splash instanceof ActSplashscreen);
        Activity main = AppDriver.follow(splash);
        assertTrue(main instanceof MainActivity);

        // The community's bottom menu, with its first module open
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // four modules of the customizations menu, and the menu
        AppDriver.waitUntil("the bottom navigation", () -> bottomNavigation.getMenu().size() == 5);
        // Runs only after the wait above, once the menu has all five items; the first tab must be
        // "Overview" and be the selected one.
        assertEquals("Overview", bottomNavigation.getMenu().getItem(0).getTitle().toString());
        assertEquals(bottomNavigation.getMenu().getItem(0).getItemId(), bottomNavigation.getSelectedItemId());
        assertTrue(AppDriver.texts(main).contains("Overview"));
        AppDriver.screenshot(main, "main");
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        View sheet = AppDriver.enterLogIn(start, AppDriver.DEMO_EMAIL, "wrong password");
        sheet.findViewById(R.id.log_in_button).performClick();

        // Waited for rather than checked at once; the text is searched in the whole window of the
        // sheet, not in the sheet alone.
        AppDriver.waitUntil("the error message", () -> AppDriver.texts(sheet.getRootView()).contains("The e-mail address or password is incorrect."));
        // After the failed attempt the button must be enabled, so the user can try again.
        assertTrue(sheet.findViewById(R.id.log_in_button).isEnabled());
    }
}
