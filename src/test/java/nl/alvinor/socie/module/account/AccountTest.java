/*
 * Drives the account screens from start to finish under Robolectric. Each test logs in through
 * AppDriver against a SocieApiStandIn that is started before the test and stopped after it. The
 * helpers walk the UI the way a user would: openMenu taps the last bottom-navigation item,
 * openMyAccount goes on through the membership to my account, and changePassword fills in and
 * saves the form. Each helper finds views on the view returned by current, so every lookup is made
 * on the page shown at that moment. Results are checked both in the UI (toasts, dialogs, the next
 * activity) and in what standIn.get reads back at a path, such as the demo user's password.
 */
package nl.alvinor.socie.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account, reached from the menu's own membership: my account, change the password, remove the account, log
 * out; and, for a user of two communities, signed in as and switching to the other community.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * The path where standIn.get reads the demo user's record. The tests read its password field,
     * and the whole record is null once the account has been removed.
     */
    private static final String DEMO_USER_PATH = "users/5d0000000000000000000001";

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
    public void myAccountShowsTheEmailAndChangesThePassword() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View myAccount = openMyAccount(main);
        assertEquals(AppDriver.DEMO_EMAIL, ((TextView) myAccount.findViewById(R.id.email_address_text_view)).getText().toString());
        AppDriver.screenshot(main, "my_account");

        View changePassword = changePassword(main, myAccount, AppDriver.DEMO_PASSWORD, "Newpass123");
        // Each outcome is waited for rather than asserted at once, so the save has time to finish
        // before it is checked.
        AppDriver.waitUntil("the changed password", () -> "Newpass123".equals(standIn.get(DEMO_USER_PATH).getAsJsonObject().get("password").getAsString()));
        AppDriver.waitUntil("the password changed toast", () -> AppDriver.texts(ShadowToast.getLatestToast().getView())
                .contains(main.getString(R.string.user_account_password_changed)));
        // After saving, the selected tab returns to my account, whose email field can be found
        // again.
        AppDriver.waitUntil("my account again", () -> current(main).findViewById(R.id.email_address_text_view) != null);
    }

    @Test
    public void aWrongCurrentPasswordLeavesThePassword() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        changePassword(main, openMyAccount(main), "not my password", "Newpass123");

        // The latest toast can still be null while the request is pending, so it is null-checked
        // before its view is read.
        AppDriver.waitUntil("the incorrect password toast", () -> ShadowToast.getLatestToast() != null && AppDriver.texts(ShadowToast.getLatestToast().getView())
                .contains(main.getString(R.string.login_login_password_incorrect)));
        // A wrong current password must leave the stored password as it was.
        assertEquals(AppDriver.DEMO_PASSWORD, standIn.get(DEMO_USER_PATH).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void removeTheAccountWithThePassword() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        openMyAccount(main).findViewById(R.id.remove_account_option_widget).performClick();
        // Clicking the option must have opened a RemoveAccountDialog, which is taken from the
        // latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RemoveAccountDialog);
        ((EditText) dialog.findViewById(R.id.password_edit_text)).setText(AppDriver.DEMO_PASSWORD);
        dialog.findViewById(R.id.remove_button).performClick();

        // follow answers the activity that main started next. After removal this must be
        // StartActivity, and the user's record must be gone.
        Activity start = AppDriver.follow(main);
        assertTrue(start instanceof StartActivity);
        assertNull(standIn.get(DEMO_USER_PATH));
    }

    @Test
    public void logOutReturnsToTheStartScreen() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        openMyAccount(main).findViewById(R.id.logout_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is recognised by its message. The log out button's text is waited for
        // before it is clicked.
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(main.getString(R.string.user_account_logout_confirm)));
        String logOut = main.getString(R.string.user_account_btn_logout);
        AppDriver.waitUntil("the log out option", () -> AppDriver.findText(confirm.getWindow().getDecorView(), logOut) != null);
        AppDriver.clickText(confirm.getWindow().getDecorView(), logOut);

        Activity start = AppDriver.follow(main);
        assertTrue(start instanceof StartActivity);
        // Logging out must clear both the stored refresh token and the selected community id.
        assertNull(new SecurePreferences(start).getString("AUTH_REFRESH_TOKEN"));
        assertNull(PreferenceManager.getDefaultSharedPreferences(start).getString("community_id", null));
    }

    @Test
    public void signedInAsAndSwitchToTheOtherCommunity() throws Exception {
        // Following the splash screen leads to the start screen, where a second account logs in.
        // That account belongs to two communities.
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        AppDriver.enterLogIn(start, "member@socie.example", "member1234").findViewById(R.id.log_in_button).performClick();
        // The next activity lists the user's memberships. Tapping one and then following twice
        // reaches MainActivity.
        Activity myApps = AppDriver.follow(start);
        AppDriver.waitUntil("the memberships", () -> AppDriver.texts(myApps).contains("Mia Member"));
        AppDriver.clickText(myApps.getWindow().getDecorView(), "Mia Member");
        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.follow(myApps));

        // A user of more than one community is told as whom the app is in use
        String signedInAs = main.getString(R.string.signed_in_as, "Mia Member");
        // The expected line is formatted from the same string resource, filled with the
        // membership's name.
        AppDriver.waitUntil("signed in as", () -> AppDriver.texts(main).contains(signedInAs));
        assertTrue(AppDriver.texts(main).contains("Demo Club"));
        AppDriver.screenshot(main, "signed_in_as");

        openMenu(main);
        // The change button on the menu page opens a UserAppsSwitcherBottomSheet, which is taken
        // as the latest dialog.
        current(main).findViewById(R.id.change_button).performClick();
        Dialog switcher = ShadowDialog.getLatestDialog();
        assertTrue(switcher instanceof UserAppsSwitcherBottomSheet);
        View switcherRoot = switcher.getWindow().getDecorView();
        // The other community appears only after the sheet has loaded the user's apps, so this is
        // waited for before the list is read.
        AppDriver.waitUntil("the user's apps", () -> AppDriver.texts(switcherRoot).contains("Harbour Choir"));
        List<String> apps = AppDriver.texts(switcherRoot);
        // The listed texts are used as the failure message, so a missing entry shows what was
        // actually there.
        assertTrue(apps.toString(), apps.contains("Demo Club") && apps.contains(main.getString(R.string.common_add)));
        screenshot(switcherRoot, "user_apps_switcher");

        // Choosing the other community must restart the app at the splash screen. Before that, its
        // community id and membership id are written to the default shared preferences.
        AppDriver.clickText(switcherRoot, "Harbour Choir");
        Activity splash = AppDriver.follow(main);
        assertTrue(splash instanceof ActSplashscreen);
        assertEquals("5c00000000000000000000a2", PreferenceManager.getDefaultSharedPreferences(splash).getString("community_id", null));
        assertEquals("5e00000000000000000000a2", PreferenceManager.getDefaultSharedPreferences(splash).getString("membership_id", null));
    }

    /** The menu tab, its own membership, then my account; answers my account's view. */
    private static View openMyAccount(MainActivity main) {
        openMenu(main);
        current(main).findViewById(R.id.membership_view_group).performClick();
        // Each tap loads a new page into the selected tab, so the next view is looked up only
        // after the wait has seen it.
        AppDriver.waitUntil("my membership", () -> current(main).findViewById(R.id.my_account_option_widget) != null);
        current(main).findViewById(R.id.my_account_option_widget).performClick();
        AppDriver.waitUntil("my account", () -> current(main).findViewById(R.id.email_address_text_view) != null);
        return current(main);
    }

    /**
     * Opens change password from my account, fills in both fields and taps save, then answers the
     * change password page. It waits for the form to appear but not for the result, which callers
     * check themselves.
     */
    private static View changePassword(MainActivity main, View myAccount, String oldPassword, String newPassword) {
        myAccount.findViewById(R.id.change_password_option_widget).performClick();
        AppDriver.waitUntil("change password", () -> current(main).findViewById(R.id.old_password_edit_text) != null);
        View changePassword = current(main);
        ((EditText) changePassword.findViewById(R.id.old_password_edit_text)).setText(oldPassword);
        ((EditText) changePassword.findViewById(R.id.new_password_edit_text)).setText(newPassword);
        changePassword.findViewById(R.id.save_button).performClick();
        return changePassword;
    }

    private static void openMenu(MainActivity main) {
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The menu is taken as the last item of the bottom navigation. Its view is found by the
        // item's id and clicked as a tap would.
        int menuItemId = bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size() - 1).getItemId();
        bottomNavigation.findViewById(menuItemId).performClick();
        AppDriver.waitUntil("the menu", () -> current(main).findViewById(R.id.membership_view_group) != null);
    }

    /** The view of the selected tab's current page. */
    private static View current(MainActivity main) {
        View view = main.getSelectedFragment().getView();
        // Throws an AssertionError if the selected tab has no view yet.
        assertNotNull(view);
        return view;
    }

    /** Draws a window (a dialog's) into target/screens/NAME.png, as AppDriver.screenshot draws an activity's. */
    private static void screenshot(View root, String name) throws IOException {
        // Waits until the window has a width and no layout pending, because Bitmap.createBitmap
        // throws on a zero width or height.
        AppDriver.waitUntil("the window laid out", () -> root.getWidth() > 0 && !root.isLayoutRequested());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing. The quality value of 100 has no effect, because
        // PNG is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
