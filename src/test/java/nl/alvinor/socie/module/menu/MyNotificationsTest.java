/*
 * Robolectric tests that drive MainActivity through AppDriver, logging in with the demo account
 * and checking which fragment shownFragment reports after each tap. A server is started before
 * each test and stopped after it. The first test goes from the last bottom tab to the menu, then
 * to the notifications list, then into one notification, checking the texts at each step. The
 * second gives the first notification photo data and stops the server. It then closes the photo
 * viewer as soon as it is created and checks that the later failed load leaves the list shown.
 */
package nl.alvinor.socie.module.menu;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerNotificationFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My notifications: the list of the user's notifications, and one opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyNotificationsTest {

    /**
     * Set in setUp before each test and stopped in tearDown; the second test also reads and
     * rewrites its data through get and put.
     */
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
        // The bottom navigation's first child holds the tab items, so index getChildCount() - 1 is
        // the last tab, which this test expects to open the menu.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The view check matters because requireView in the next line throws while the fragment
        // has no view yet.
        AppDriver.waitUntil("the menu", () -> shownFragment(main) instanceof MenuFragment && shownFragment(main).getView() != null);
        AppDriver.find(shownFragment(main).requireView(), MenuItemView.class, "Notifications").performClick();

        // Waiting for one known text, and not only for the fragment, makes sure the list has
        // loaded before texts reads it.
        AppDriver.waitUntil("the notifications", () -> shownFragment(main) instanceof MyNotificationsFragment && shownFragment(main).getView() != null
                && AppDriver.find(shownFragment(main).requireView(), MyNotificationView.class, "Training on Saturday moves to court 3.") != null);
        List<String> texts = AppDriver.texts(shownFragment(main).requireView());
        assertTrue(texts.toString(), texts.contains("The club house is closed on Monday for maintenance."));
        assertTrue(texts.toString(), texts.contains("Tonight's matches are cancelled because of the storm."));

        AppDriver.find(shownFragment(main).requireView(), MyNotificationView.class, "Training on Saturday moves to court 3.").performClick();
        AppDriver.waitUntil("the notification", () -> shownFragment(main) instanceof NotificationFragment && shownFragment(main).getView() != null);
        List<String> notification = AppDriver.texts(shownFragment(main).requireView());
        assertTrue(notification.toString(), notification.contains("Training on Saturday moves to court 3."));
    }

    @Test
    public void aPhotosViewerClosedBeforeThePhotoFailsToLoadLeavesTheNotificationsShown() {
        String notifications = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000033/my_notifications";
        JsonArray list = standIn.get(notifications).getAsJsonArray();
        // Giving the first notification an objectReference with module, page, album and photo ids
        // makes tapping it open a photo viewer.
        list.get(0).getAsJsonObject().add("objectReference", JsonParser.parseString("{\"module_id\": \"5f0000000000000000000006\", "
                + "\"page_id\": \"5a0000000000000000000004\", \"album_id\": \"5b0600000000000000000001\", \"photo_id\": \"5b0610000000000000000001\"}"));
        // The edited list is written back before logging in, so the app loads it with the
        // notifications.
        standIn.put(notifications, list);
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        AppDriver.openModule(main, "Notifications");
        AppDriver.waitUntil("the notifications", () -> shownFragment(main) instanceof MyNotificationsFragment && shownFragment(main).getView() != null
                && AppDriver.find(shownFragment(main).requireView(), MyNotificationView.class, "The club house is closed on Monday for maintenance.") != null);

        // without network, the user closes the photo's viewer at once: its back button is tapped as its photo's page is
        // made, before the page asks for the photo, whose request then fails after the viewer has gone
        standIn.stop();
        // The true flag also reports fragments created in child managers, which is needed because
        // the viewer has a parent fragment.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager manager, @NonNull Fragment fragment, Bundle state) {
                if (fragment instanceof MediaViewerNotificationFragment) {
                    // The tap happens at creation, before the viewer's page asks for its photo.
                    fragment.requireParentFragment().requireView().findViewById(R.id.back_button).performClick();
                }
            }
        }, true);
        AppDriver.find(shownFragment(main).requireView(), MyNotificationView.class, "The club house is closed on Monday for maintenance.").performClick();
        // The toast shows that the photo request failed and its handler ran after the viewer had
        // gone.
        AppDriver.waitUntil("the failed load", () -> ShadowToast.showedToast(main.getString(R.string.common_failed_to_connect)));
        // The failure must not have moved away from the notifications list.
        assertTrue(shownFragment(main) instanceof MyNotificationsFragment);
    }

    /**
     * The selected tab's fragment hosts its own navigation, and its primary navigation fragment is
     * the one on screen; a null result only makes the instanceof checks false.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
