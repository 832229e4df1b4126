/*
 * A fragment navigator that adds each destination on top of the container and keeps its own deque
 * of destination ids alongside the FragmentManager back stack. navigate pushes the id and names
 * the fragment transaction after the new depth and id. popBackStack rebuilds that name to pop the
 * same transaction. onSaveState and onRestoreState carry the deque across recreation as an int
 * array.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.util.ArrayDeque;

import nl.alvinor.socie.R;

/**
 * Registered under the name "fragment", the same name the library's FragmentNavigator uses, so it
 * takes that navigator's place in a provider where it is added.
 */
@Navigator.Name("fragment")
public class SocieFragmentNavigator extends FragmentNavigator {

    private static final String KEY_BACK_STACK_IDS = "socie:navigator:backStackIds";

    /**
     * Destination ids in navigation order. Its size is the depth used in back stack names, so it
     * must change exactly once per navigate and per pop.
     */
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;

    public SocieFragmentNavigator(@NonNull Context context, @NonNull FragmentManager fragmentManager, int containerId) {
        super(context, fragmentManager, containerId);

        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        String className = destination.getClassName();
        // A class name starting with a dot is relative to the app package; with package a.b,
        // ".Foo" becomes "a.b.Foo".
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }
        Fragment fragment = instantiateFragment(context, fragmentManager, className, args);
        fragment.setArguments(args);

        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.nav_enter_anim, R.anim.nav_exit_anim, R.anim.nav_pop_enter_anim, R.anim.nav_pop_exit_anim);
        // add rather than replace, so earlier fragments stay in the container under the new one.
        ft.add(containerId, fragment);
        ft.setPrimaryNavigationFragment(fragment);

        final int destId = destination.getId();
        String id = null;
        // The first destination is committed without a back stack entry, so the FragmentManager
        // never pops it. Later ones are named by the depth they reach: the second destination with
        // id 42 gets "2-42".
        if (!backStack.isEmpty()) {
            id = generateBackStackName(backStack.size() + 1, destId);
            ft.addToBackStack(id);
        }
        // Commits even after state has been saved; the deque is updated in either case.
        ft.commitAllowingStateLoss();

        backStack.add(destId);
        return destination;
    }

    private static String generateBackStackName(int backStackIndex, int destId) {
        return backStackIndex + "-" + destId;
    }

    @Override
    public boolean popBackStack() {
        if (backStack.isEmpty()) {
            return false;
        }
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            // The current size and last id rebuild the name given at push time, because pushing
            // made the size equal to the index used then; depth 2 with id 42 gives "2-42" again.
            // The pop is inclusive, and it is skipped when there are no entries or state is saved,
            // though the deque still shrinks.
            String backStackName = generateBackStackName(backStack.size(), backStack.peekLast());
            fragmentManager.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        backStack.removeLast();
        return true;
    }

    @Nullable
    @Override
    public Bundle onSaveState() {
        Bundle state = new Bundle();
        int[] ids = new int[backStack.size()];
        int i = 0;
        for (Integer id : backStack) {
            ids[i++] = id;
        }
        state.putIntArray(KEY_BACK_STACK_IDS, ids);
        return state;
    }

    @Override
    public void onRestoreState(@Nullable Bundle savedState) {
        // A missing bundle or missing array leaves the current deque untouched; otherwise it is
        // replaced in saved order.
        int[] ids = savedState != null ? savedState.getIntArray(KEY_BACK_STACK_IDS) : null;
        if (ids != null) {
            backStack.clear();
            for (int id : ids) {
                backStack.add(id);
            }
        }
    }
}
