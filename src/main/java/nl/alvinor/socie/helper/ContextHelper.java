package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.util.Util;

public final class ContextHelper {
    private ContextHelper() {
    }

    /**
     * Converts density independent pixels to pixels.
     */
    public static float getDimension(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts density independent pixels to a whole number of pixels.
     */
    public static int getDimensionPixelSize(Context context, float dp) {
        return Math.round(getDimension(context, dp));
    }

    public static FragmentManager getFragmentManager(Context context) {
        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * All fragments of the activity of the context, including the child fragments of those fragments.
     */
    public static List<Fragment> getChildFragmentsRecursive(Context context) {
        List<Fragment> fragments = new ArrayList<>();
        FragmentManager fragmentManager = getFragmentManager(context);
        if (fragmentManager != null) {
            addFragmentsRecursive(fragmentManager, fragments);
        }
        return fragments;
    }

    private static void addFragmentsRecursive(FragmentManager fragmentManager, List<Fragment> fragments) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragments.add(fragment);
            if (fragment.isAdded()) {
                addFragmentsRecursive(fragment.getChildFragmentManager(), fragments);
            }
        }
    }

    /**
     * Hides the bottom navigation of the main activity while the fragment is the primary navigation fragment, and
     * shows it again when it no longer is.
     */
    public static void updateBottomNavigationVisiblity(Context context, boolean isPrimaryNavigationFragment) {
        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (isPrimaryNavigationFragment) {
                mainActivity.setBottomNavigationVisibility(View.GONE);
            } else {
                mainActivity.setBottomNavigationVisibility(View.VISIBLE);
            }
        }
    }
}
