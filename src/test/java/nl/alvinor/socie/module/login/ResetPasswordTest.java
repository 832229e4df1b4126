/*
 * Checks the forgot-password flow of the log in sheet against a SocieApiStandIn that is started
 * before and stopped after each test. Both tests launch the splash screen, follow it to the start
 * screen and call openResetPassword to type an address and switch the sheet to the reset page. One
 * test expects the recover request to reach the standIn and a success text to appear. The other
 * expects an error text, with nothing stored.
 */
package nl.alvinor.socie.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Resetting a forgotten password from the log in sheet: the recover e-mail is asked for the address typed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResetPasswordTest {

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
    public void theRecoverEmailIsSentToTheAddressTyped() throws Exception {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        // The address has capitals and a trailing space, yet the message and the stored request
        // are both expected to hold DEMO_EMAIL, so the app must normalise what was typed.
        View sheet = openResetPassword(start, "Demo@Socie.example ");
        View root = sheet.getRootView();
        assertTrue(AppDriver.texts(root).contains(start.getString(R.string.login_reset_password)));

        root.findViewById(R.id.send_email_button).performClick();

        String sent = start.getString(R.string.login_reset_success, AppDriver.DEMO_EMAIL);
        AppDriver.waitUntil("the e-mail sent message", () -> AppDriver.texts(root).contains(sent));
        // The standIn keeps the recover requests as an array at this path; the first one must
        // carry the normalised address.
        assertEquals(AppDriver.DEMO_EMAIL, standIn.get("public/socie_user_recover").getAsJsonArray().get(0).getAsJsonObject().get("email").getAsString());
        // Back on the log in page
        AppDriver.waitUntil("the log in page", () -> root.findViewById(R.id.log_in_button) != null);
    }

    @Test
    public void anUnknownAddressShowsTheServersError() {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        View root = openResetPassword(start, "nobody@socie.example").getRootView();
        root.findViewById(R.id.send_email_button).performClick();

        // The error text comes from the server's answer; the enabled button means the user can
        // send again, and a null entry shows no recover request was stored.
        AppDriver.waitUntil("the error message", () -> AppDriver.texts(root).contains("There is no account with this e-mail address."));
        assertTrue(root.findViewById(R.id.send_email_button).isEnabled());
        assertNull(standIn.get("public/socie_user_recover"));
    }

    private View openResetPassword(FragmentActivity start, String email) {
        // The password is left empty because only the address matters on the reset page; the wait
        // then looks for the send button anywhere under the root view.
        View sheet = AppDriver.enterLogIn(start, email, "");
        sheet.findViewById(R.id.forgot_password_button).performClick();
        AppDriver.waitUntil("the reset password page", () -> sheet.getRootView().findViewById(R.id.send_email_button) != null);
        return sheet;
    }
}
