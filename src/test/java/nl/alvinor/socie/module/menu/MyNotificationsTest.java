/*
 * Drives the app under Robolectric from login to the menu tab, then into the list of notifications
 * and on to one opened notification, checking the shown texts at each step. setUp starts a
 * SocieApiStandIn for the test and tearDown stops it. shownFragment reads the primary fragment
 * inside the selected tab, and each wait polls it until the expected fragment class has a view.
 */
package nl.alvinor.socie.module.menu;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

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
import org.robolectric.annotation.GraphicsMode;

/** My notifications: the list of the user's notifications, and one opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyNotificationsTest {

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
    public void myNotificationsListsThemAndOpensOne() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The bottom bar's first child holds one view per tab; the last tab is clicked, and the
        // wait below shows that this tab leads to the menu.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Both checks are needed because the fragment can be primary before its view exists, and
        // requireView on the next line would throw then.
        AppDriver.waitUntil("the menu", () -> shownFragment(main) instanceof MenuFragment && shownFragment(main).getView() != null);
        AppDriver.find(shownFragment(main).requireView(), MenuItemView.class, "Notifications").performClick();

        // One known notification must be found, so the wait ends only once the list has loaded its
        // items, not merely when the fragment exists.
        AppDriver.waitUntil("the notifications", () -> shownFragment(main) instanceof MyNotificationsFragment && shownFragment(main).getView() != null
                && AppDriver.find(shownFragment(main).requireView(), MyNotificationView.class, "Training on Saturday moves to court 3.") != null);
        List<String> texts = AppDriver.texts(shownFragment(main).requireView());
        assertTrue(texts.toString(), texts.contains("The club house is closed on Monday for maintenance."));
        assertTrue(texts.toString(), texts.contains("Tonight's matches are cancelled because of the storm."));

        // Clicking this item should replace the list as the primary fragment, so the next wait
        // requires a NotificationFragment.
        AppDriver.find(shownFragment(main).requireView(), MyNotificationView.class, "Training on Saturday moves to court 3.").performClick();
        AppDriver.waitUntil("the notification", () -> shownFragment(main) instanceof NotificationFragment && shownFragment(main).getView() != null);
        List<String> notification = AppDriver.texts(shownFragment(main).requireView());
        assertTrue(notification.toString(), notification.contains("Training on Saturday moves to court 3."));
    }

    /**
     * Uses the child fragment manager of the selected tab, so it returns the screen navigated to
     * inside the tab rather than the tab itself; a null selected fragment would throw here.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
