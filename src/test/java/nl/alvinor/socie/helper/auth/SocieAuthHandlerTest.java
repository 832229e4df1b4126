/*
 * Checks that the shared SocieAuthHandler instance refreshes its access token only after half of
 * the token's lifetime has passed. The test logs in against a SocieApiStandIn, swaps in the same
 * token with a two-second lifetime, and asks the handler twice whether it should refresh.
 */
package nl.alvinor.socie.helper.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocieAuthHandlerTest {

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
    public void theTokenIsRefreshedOnceHalfItsLifetimeHasPassed() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        SocieAuthHandler auth = SocieAuthHandler.getInstance();
        String token = auth.getSocieToken();

        // the same token, had it been handed out with a lifetime of two seconds
        SocieToken shortLived = new SocieToken();
        shortLived.setAccess_token(token);
        shortLived.setExpires_in(2);
        auth.setSocieToken(shortLived);
        auth.shouldRefreshToken(main);
        // About 0.3 s of the 2 s lifetime has passed, which is under the 1 s halfway mark, so the
        // token must be kept.
        Thread.sleep(300);
        AppDriver.waitUntil("the main looper", () -> true);
        assertEquals("a fresh token is kept", token, auth.getSocieToken());

        // About 1.1 s has now passed since the short-lived token was set, which is past halfway,
        // so this call must fetch a different token.
        Thread.sleep(800);
        auth.shouldRefreshToken(main);
        AppDriver.waitUntil("a refreshed token", () -> !token.equals(auth.getSocieToken()));
        assertTrue(auth.isTokenValid());
    }
}
