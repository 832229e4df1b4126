package nl.alvinor.socie.module.overview;

import static org.junit.Assert.assertTrue;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The dashboard: the overview module's widgets, as the community's first tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewTest {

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
    public void theOverviewShowsTheWidgetsOfTheModule() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);

        AppDriver.waitUntil("the widgets", () -> AppDriver.texts(main).contains("Welcome to Demo Club"));
        List<String> texts = AppDriver.texts(main);
        AppDriver.screenshot(main, "overview");
        assertTrue(texts.contains("Season opening on Saturday"));
    }
}
