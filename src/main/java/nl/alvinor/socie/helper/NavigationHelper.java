/*
 * Finds a NavController for a Context or a Fragment and navigates with it. A context resolves
 * through its activity: for MainActivity it uses the selected fragment's controller, and for
 * FullScreenFragmentActivity it uses the activity's own controller. Any other activity gives null,
 * and the navigation methods then do nothing. Fragment-based navigation adds the enter and exit
 * animations from getAnimationNavOptions; context-based navigation passes none.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.util.Util;

public final class NavigationHelper {
    private NavigationHelper() {
    }

    public static NavController getNavController(Context context) {
        Activity activity = Util.getActivityByContext(context);
        NavController navController = null;
        // If MainActivity has no selected fragment, the result stays null.
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getSelectedFragment();
            if (fragment != null) {
                navController = NavHostFragment.findNavController(fragment);
            }
        } else if (activity instanceof FullScreenFragmentActivity) {
            navController = ((FullScreenFragmentActivity) activity).getNavController();
        }

        return navController;
    }

    public static NavController getNavController(Fragment fragment) {
        Fragment navHostFragment = fragment;
        // Walks up the parent fragments until it finds a NavHost, starting with the fragment
        // itself.
        while (navHostFragment != null) {
            if (navHostFragment instanceof NavHost) {
                return ((NavHost) navHostFragment).getNavController();
            }
            navHostFragment = navHostFragment.getParentFragment();
        }

        // When no ancestor is a NavHost, the lookup falls back to the fragment's context.
        if (fragment != null) {
            return getNavController(fragment.getContext());
        } else {
            return null;
        }
    }

    public static void navigate(Context context, @IdRes int actionId) {
        navigate(context, actionId, null);
    }

    public static void navigate(Context context, @IdRes int actionId, Bundle args) {
        NavController navController = getNavController(context);
        if (navController != null) {
            // No NavOptions are passed here, unlike the Fragment variant, so the helper's
            // animations are not applied.
            navController.navigate(actionId, args, null);
        }
    }

    public static void navigate(Fragment fragment, @IdRes int actionId) {
        navigate(fragment, actionId, null);
    }

    public static void navigate(Fragment fragment, @IdRes int actionId, Bundle args) {
        NavController navController = getNavController(fragment);
        if (navController != null) {
            navController.navigate(actionId, args, getAnimationNavOptions());
        }
    }

    public static void navigateUp(Context context) {
        NavController navController = getNavController(context);
        // If navigateUp() finds nothing to pop, the activity is finished. If no controller is
        // found at all, nothing happens.
        if (navController != null && !navController.navigateUp()) {
            Util.getActivityByContext(context).finish();
        }
    }

    public static NavOptions getAnimationNavOptions() {
        return new NavOptions.Builder()
                .setEnterAnim(R.anim.nav_enter_anim)
                .setExitAnim(R.anim.nav_exit_anim)
                .setPopEnterAnim(R.anim.nav_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_pop_exit_anim)
                .build();
    }

    public static void clearBackStack(NavController navController) {
        if (navController != null) {
            // The pop is inclusive, so the start destination is removed as well.
            navController.popBackStack(navController.getGraph().getStartDestination(), true);
        }
    }
}
