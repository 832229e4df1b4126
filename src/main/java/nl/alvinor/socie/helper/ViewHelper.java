/*
 * Small view utilities tied to the fragment that owns a view: one reruns work each time the window
 * regains focus, and the other looks up the owning fragment without throwing.
 */
package nl.alvinor.socie.helper;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ViewHelper {

    private ViewHelper() {
        //Not instantiable
    }

    public static void addWindowFocusReloadObserver(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The fragment is resolved once at registration, so the view must already belong to a
            // fragment; the runnable then runs only while that fragment is added.
            Fragment fragment = FragmentManager.findFragment(view);
            view.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
                // On window focus change
                if (hasFocus && view.getContext() != null && fragment.isAdded()) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Returns null for a null view, or when findFragment throws IllegalStateException because no
     * fragment owns the view.
     */
    public static Fragment getFragment(View view) {
        try {
            if (view != null) {
                return FragmentManager.findFragment(view);
            }
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
