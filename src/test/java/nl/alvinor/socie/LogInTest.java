package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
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

    private View openLogIn(FragmentActivity start, String email, String password) {
        start.findViewById(R.id.log_in_button).performClick();
        Fragment[] logIn = new Fragment[1];
        AppDriver.waitUntil("the log in sheet", () -> (logIn[0] = start.getSupportFragmentManager().findFragmentByTag("LOG_IN")) != null
                && logIn[0].getView() != null && logIn[0].getView().findViewById(R.id.username_edit_text) != null);
        View sheet = logIn[0].getView();
        ((EditText) sheet.findViewById(R.id.username_edit_text)).setText(email);
        ((EditText) sheet.findViewById(R.id.password_edit_text)).setText(password);
        sheet.findViewById(R.id.log_in_button).performClick();
        return sheet;
    }

    @Test
    public void logInWithTheDemoUserOpensTheCommunity() throws Exception {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        openLogIn(start, AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);

        Activity splash = AppDriver.follow(start);
        assertTrue(splash instanceof ActSplashscreen);
        Activity main = AppDriver.follow(splash);
        assertTrue(main instanceof MainActivity);

        // The community's bottom menu, with its first module open
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // four modules of the customizations menu, and the menu
        AppDriver.waitUntil("the bottom navigation", () -> bottomNavigation.getMenu().size() == 5);
        assertEquals("Overview", bottomNavigation.getMenu().getItem(0).getTitle().toString());
        assertEquals(bottomNavigation.getMenu().getItem(0).getItemId(), bottomNavigation.getSelectedItemId());
        assertTrue(AppDriver.texts(main).contains("Overview"));
        AppDriver.screenshot(main, "main");
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        View sheet = openLogIn(start, AppDriver.DEMO_EMAIL, "wrong password");

        AppDriver.waitUntil("the error message", () -> AppDriver.texts(sheet.getRootView()).contains("The e-mail address or password is incorrect."));
        assertTrue(sheet.findViewById(R.id.log_in_button).isEnabled());
    }
}
