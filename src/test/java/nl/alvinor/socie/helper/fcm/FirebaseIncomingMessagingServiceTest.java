/*
 * Runs a push message from start to finish. After logging in, a RemoteMessage built from a Bundle
 * is fed to FirebaseIncomingMessagingService.onMessageReceived. The notification it posts is
 * looked up in Robolectric's shadow NotificationManager, and its content intent is started as a
 * tap would start it. The test then follows the splash screen to MainActivity and waits until the
 * selected tab shows a NotificationFragment holding the message text. Each test starts its own
 * SocieApiStandIn before it runs and stops it afterwards.
 */
package nl.alvinor.socie.helper.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.menu.NotificationFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A push message posts a notification; tapping it opens the notification in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirebaseIncomingMessagingServiceTest {

    /**
     * Also used as the tag the notification is looked up under.
     */
    private static final String COMMUNITY_ID = "5c0000000000000000000001";
    /**
     * Its hashCode is the id the posted notification is looked up by.
     */
    private static final String NOTIFICATION_ID = "6a0000000000000000000003";
    private static final String MESSAGE = "Tonight's matches are cancelled because of the storm.";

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
    public void aPushMessagePostsANotificationThatOpensIt() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);

        Bundle data = new Bundle();
        data.putString("community_id", COMMUNITY_ID);
        data.putString("membership_id", "5e0000000000000000000001");
        data.putString("notification_id", NOTIFICATION_ID);
        data.putString("community", "Demo Club");
        data.putString("membership", "Demo User");
        data.putString("message", MESSAGE);
        FirebaseIncomingMessagingService service = Robolectric.buildService(FirebaseIncomingMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both parts must match what the service posted: the community id as the tag and the
        // notification id's hashCode as the id. Otherwise the lookup returns null.
        Notification notification = shadowOf(notificationManager).getNotification(COMMUNITY_ID, NOTIFICATION_ID.hashCode());
        assertNotNull(notification);
        // The text shown is the community name, a newline, and then the message.
        assertEquals("Demo Club\n" + MESSAGE, notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        // The user taps it: the app starts again and shows the notification
        Activity splash = AppDriver.show(shadowOf(notification.contentIntent).getSavedIntent());
        // The saved intent is the one wrapped by the PendingIntent, so showing it is what a tap
        // would start.
        assertTrue(splash instanceof ActSplashscreen);
        MainActivity opened = (MainActivity) AppDriver.follow(splash);
        // The page must be a NotificationFragment and must have a view before its texts can be
        // read.
        AppDriver.waitUntil("the notification", () -> shownFragment(opened) instanceof NotificationFragment && shownFragment(opened).getView() != null);
        assertTrue(AppDriver.texts(shownFragment(opened).requireView()).contains(MESSAGE));
    }

    /**
     * Answers the page shown in the selected tab, which is the primary navigation fragment of that
     * tab's child fragment manager. This is null while no page has been set.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
