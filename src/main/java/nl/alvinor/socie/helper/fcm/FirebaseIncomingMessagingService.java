/*
 * Handles an incoming push message. When the message carries a data payload, a notification is
 * built from it. Then, if the app's current activity is MainActivity, its notifications icon is
 * refreshed and the id of the NOTIFICATIONS module is handed to the shared DataController. Any
 * exception along the way is reported to Crashlytics and not rethrown, so one bad message cannot
 * crash the service.
 */
package nl.alvinor.socie.helper.fcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.SocieApplication;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.model.Module;

public class FirebaseIncomingMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.i("FirebaseMsgService", "From: " + remoteMessage.getFrom());

            // A message without a data payload is only logged; no notification is created and
            // nothing is updated.
            if (remoteMessage.getData().size() > 0) {
                Log.d("FirebaseMsgService", "Message data payload: " + remoteMessage.getData());

                NotificationHelper notificationHelper = new NotificationHelper(this);
                notificationHelper.createNotification(remoteMessage.getData());

                Context context = getApplicationContext();

                if (context instanceof SocieApplication) {
                    Activity activity = ((SocieApplication) context).getCurrentActivity();

                    // If another activity is current, the notification is still shown, but the
                    // icon and the pending update are left alone.
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.updateNotificationsIcon();

                        Module notificationModule = DataController.getInstance().getModuleByType("NOTIFICATIONS");

                        // The update id is set only when a NOTIFICATIONS module exists; otherwise
                        // this step is skipped.
                        if (notificationModule != null) {
                            DataController.getInstance().setObjectIdToUpdate(notificationModule.get_id());
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
