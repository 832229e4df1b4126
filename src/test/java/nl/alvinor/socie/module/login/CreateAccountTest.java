/*
 * Walks through account creation from the start screen under Robolectric, checking both the
 * sheet's views and the users stored in standIn. The happy path creates an unverified user,
 * resends the validation e-mail, checks once too early, then marks the user verified by writing
 * the users array back through putUser, and checks again to land in my apps. A second test shows
 * that a weak password is refused on the client, with nothing stored. openCreateAccount fills in
 * the sheet, and user and putUser read and replace entries in the users array by email and _id.
 */
package nl.alvinor.socie.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Creating an account from the start screen: check your e-mail, resend the validation, confirm and continue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateAccountTest {

    private static final String EMAIL = "new.user@socie.example";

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
    public void createAnAccountConfirmTheEmailAndContinueToMyApps() throws Exception {
        // Following the launched splash screen yields the start screen that holds the create
        // account button.
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        View sheet = openCreateAccount(start, " New.User@socie.example ", "Secret123");
        sheet.findViewById(R.id.create_account_button).performClick();

        View checkYourEmail = sheet.findViewById(R.id.check_your_email_view);
        AppDriver.waitUntil("the check your e-mail view", () -> checkYourEmail.getVisibility() == View.VISIBLE);
        // The check-your-e-mail view names the address. Its texts are joined with "|" so the
        // address is found even inside a longer sentence.
        assertTrue(String.join("|", AppDriver.texts(checkYourEmail)).contains(EMAIL));
        JsonObject user = user(EMAIL);
        assertNotNull(user);
        assertFalse(user.get("isEmailVerified").getAsBoolean());

        // Resend the validation e-mail
        sheet.findViewById(R.id.resend_button).performClick();
        // The resend is stored under the resend_validation path, with the normalised address as
        // its first entry's email.
        AppDriver.waitUntil("the resent validation", () -> standIn.get("v2/auth/resend_validation") != null);
        assertEquals(EMAIL, standIn.get("v2/auth/resend_validation").getAsJsonArray().get(0).getAsJsonObject().get("email").getAsString());

        // Not confirmed yet: the app says so
        sheet.findViewById(R.id.check_button).performClick();
        // While isEmailVerified is still false, checking shows the not-confirmed toast and stays
        // on the sheet.
        AppDriver.waitUntil("the not confirmed toast", () -> ShadowToast.getLatestToast() != null
                && AppDriver.texts(ShadowToast.getLatestToast().getView()).contains(start.getString(R.string.check_your_email_not_confirmed)));

        // The user follows the e-mail's link, then checks again: logged in, without memberships yet
        user.addProperty("isEmailVerified", true);
        // putUser writes the changed user back to standIn, so the next check sees it as verified.
        putUser(user);
        sheet.findViewById(R.id.check_button).performClick();
        // A verified check logs in and moves on to my apps. Because the new user has no
        // memberships, the empty placeholder names their address.
        Activity myApps = AppDriver.follow(start);
        assertTrue(myApps instanceof FullScreenFragmentActivity);
        AppDriver.waitUntil("the no memberships text", () -> AppDriver.texts(myApps).contains(
                myApps.getString(R.string.user_memberships_placeholder_empty_subtitle, EMAIL)));
        AppDriver.screenshot(myApps, "create_account_my_apps");
    }

    /**
     * "secret" is refused right after the click, with no wait. The button stays enabled and no
     * user with EMAIL is stored.
     */
    @Test
    public void aWeakPasswordIsRefusedBeforeAnythingIsSent() {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        View sheet = openCreateAccount(start, EMAIL, "secret");
        sheet.findViewById(R.id.create_account_button).performClick();

        assertTrue(AppDriver.texts(ShadowToast.getLatestToast().getView()).contains(start.getString(R.string.registration_invalid_password)));
        assertTrue(sheet.findViewById(R.id.create_account_button).isEnabled());
        assertEquals(null, user(EMAIL));
    }

    private View openCreateAccount(FragmentActivity start, String email, String password) {
        start.findViewById(R.id.create_account_button).performClick();
        // A one-element array lets the waitUntil lambda hand back the fragment it found, since a
        // lambda can only capture effectively final locals.
        Fragment[] createAccount = new Fragment[1];
        AppDriver.waitUntil("the create account sheet", () -> (createAccount[0] = start.getSupportFragmentManager().findFragmentByTag("CREATE_ACCOUNT")) != null
                && createAccount[0].getView() != null);
        View sheet = createAccount[0].getView();
        ((EditText) sheet.findViewById(R.id.email_address_edit_text)).setText(email);
        ((EditText) sheet.findViewById(R.id.password_edit_text)).setText(password);
        return sheet;
    }

    /**
     * Linear search with exact, case-sensitive comparison. Returns null when no stored user has
     * this email.
     */
    private JsonObject user(String email) {
        for (JsonElement user : standIn.get("users").getAsJsonArray()) {
            if (email.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Replaces every entry whose _id equals the changed user's _id, compared as JSON values, and
     * then stores the whole array back.
     */
    private void putUser(JsonObject changed) {
        com.google.gson.JsonArray users = standIn.get("users").getAsJsonArray();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject().get("_id").equals(changed.get("_id"))) {
                users.set(i, changed);
            }
        }
        standIn.put("users", users);
    }
}
