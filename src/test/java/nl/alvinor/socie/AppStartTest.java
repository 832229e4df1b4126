/*
 * Robolectric test of the app's start: it launches the splash screen against a SocieApiStandIn
 * started before each test and stopped after it, follows to the next activity and checks that it
 * is StartActivity. The screen's texts and the screenshot path are only printed for inspection,
 * not asserted.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the splash screen pings the server, reads the app info and shows the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance, which tearDown stops.
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void splashScreenLeadsToTheStartScreen() throws Exception {
        Activity splash = AppDriver.launch(ActSplashscreen.class);
        Activity start = AppDriver.follow(splash);

        assertTrue(start instanceof StartActivity);
        List<String> texts = AppDriver.texts(start);
        // Printed only; no assertion is made on these texts.
        System.out.println("Start screen texts: " + texts);
        System.out.println("Start screen drawn to " + AppDriver.screenshot(start, "start").getAbsolutePath());
    }
}
