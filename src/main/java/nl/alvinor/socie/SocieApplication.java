/*
 * Application subclass that sets up Firebase, Fresco and UtilServer when the process starts, and
 * holds the activity that was last set as current.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;

import nl.alvinor.socie.util.UtilServer;

public class SocieApplication extends Application {

    /**
     * Null until setCurrentActivity is first called; it only changes when that setter is called.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // These run in Application.onCreate, before any activity is created, so later screens can
        // use these libraries.
        FirebaseApp.initializeApp(this);
        Fresco.initialize(this);
        UtilServer.init(this);
    }

    /**
     * The activity that was last shown, so a push message can update it.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
