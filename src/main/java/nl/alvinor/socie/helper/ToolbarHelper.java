/*
 * Colors app bars to match a background color. The activity overloads install the layout's toolbar
 * as the support action bar. The Toolbar overloads either hook a standalone toolbar into the
 * Navigation component or fall back to the action bar. Both paths derive a foreground color from
 * the background, tint the toolbar, its title, icons and child views with it, and recolor the
 * status bar through paintStatusBar. The shorter init overloads only pick a color or title and
 * delegate, so styling funnels into the overloads that take an int color, and nothing is kept
 * between calls.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Set;

import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.util.Util;

/**
 * Stateless utility whose members are all static.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {
        //Not instantiable
    }

    ///////////////////////////////////////////////////////////////////////////
    // AppCompatActivity
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Styles the toolbar of an activity
     *
     * @param context - Activity context
     */
    public static void init(AppCompatActivity context) {
        init(context, null);
    }

    /**
     * Styles the toolbar of an activity, sets title
     *
     * @param context - Activity context
     * @param title   - Title to be displayed (String)
     */
    public static void init(AppCompatActivity context, String title) {
        init(context, title, true);
    }

    /**
     * Styles the toolbar of an activity, sets title, use primary if possible
     *
     * @param context       - Activity context
     * @param title         - Title to be displayed (String)
     * @param usePrimaryCol - Use primary color?
     */
    public static void init(AppCompatActivity context, String title, boolean usePrimaryCol) {
        // Starts from the default primary color and switches to ColorHelper.getPrimaryColor only
        // when usePrimaryCol is true, so passing false always styles with getDefaultPrimaryColor.
        int secondaryColor = ColorHelper.getDefaultPrimaryColor(context);
        if (usePrimaryCol) {
            secondaryColor = ColorHelper.getPrimaryColor(context);
        }
        init(context, title, secondaryColor);
    }

    /**
     * originalSecondaryCol is the background for the toolbar, status bar and tab strip; the text
     * and icon color is derived from how dark that background is.
     */
    public static void init(AppCompatActivity context, String title, int originalSecondaryCol) {
        Toolbar toolbar = context.findViewById(R.id.toolbar);
        // The foreground starts as white and becomes R.color.txtPrimary when ColorHelper does not
        // report the background as dark, so text stays readable on light backgrounds.
        int primaryCol = context.getResources().getColor(R.color.white);
        if (!ColorHelper.isDarkColor(originalSecondaryCol)) {
            primaryCol = context.getResources().getColor(R.color.txtPrimary);
        }

        // A layout without R.id.toolbar is tolerated: the status bar and tabs are still painted,
        // and the action bar block below runs only if the activity already has a support action
        // bar.
        if (toolbar != null) {
            // setSupportActionBar must run before the getSupportActionBar calls below, or they
            // would not see this toolbar as the action bar.
            context.setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(originalSecondaryCol);
            toolbar.setTitleTextColor(primaryCol);
        }

        paintStatusBar(context, originalSecondaryCol);

        TabLayout tabLayout = context.findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(originalSecondaryCol);
            // Unselected tabs use the foreground at alpha 148 of 255 (about 58% opacity), and the
            // selected tab uses the full foreground color.
            tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(primaryCol, 148), primaryCol);
            tabLayout.setSelectedTabIndicatorColor(primaryCol);
        }

        //Set back arrow
        if (context.getSupportActionBar() != null) {
            // Every activity styled here gets an up arrow; a null title becomes an empty string,
            // so the default activity label is not shown.
            context.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null)
                context.getSupportActionBar().setTitle(title);
            else
                context.getSupportActionBar().setTitle("");
        }


        // Icons are tinted after the action bar is configured so that the up button created by
        // setDisplayHomeAsUpEnabled is among the toolbar children being tinted.
        paintAllIcons(context, primaryCol);
    }

    /**
     * Unlike init, a null title leaves the current title untouched instead of clearing it.
     */
    public static void setTitle(AppCompatActivity context, String title) {
        if (context.getSupportActionBar() != null && title != null) {
            context.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Accepts any Activity and ignores null, because callers pass the result of
     * Util.getActivityByContext; below Lollipop nothing happens since Window.setStatusBarColor is
     * not available there.
     */
    public static void paintStatusBar(Activity context, int originalSecondaryCol) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && context != null) {
            Window window = context.getWindow();

            // The status bar color only takes effect when the window draws system bar backgrounds
            // and is not translucent, so both flags are adjusted before the color is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(originalSecondaryCol);

            // The existing visibility bits are modified rather than replaced, so other system UI
            // flags survive; a light background sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark
            // status icons, and a dark one clears it.
            int systemUi = window.getDecorView().getSystemUiVisibility();
            if (!ColorHelper.isDarkColor(originalSecondaryCol)) {
                systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            window.getDecorView().setSystemUiVisibility(systemUi);
        }
    }


    /**
     * Tints the overflow icon and every direct ImageButton child with SRC_ATOP, which recolors the
     * drawn pixels while keeping their alpha; any exception is reported to Crashlytics and may
     * leave the toolbar partly tinted.
     */
    private static void paintAllIcons(AppCompatActivity context, int primaryCol) {
        Toolbar toolbar = context.findViewById(R.id.toolbar);

        if (toolbar != null) {
            try {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(primaryCol, PorterDuff.Mode.SRC_ATOP);

                if (toolbar.getOverflowIcon() != null) {
                    toolbar.getOverflowIcon().setColorFilter(filter);
                }

                for (int i = 0; i < toolbar.getChildCount(); ++i) {
                    View nextChild = toolbar.getChildAt(i);
                    if (nextChild instanceof ImageButton) {
                        ((ImageButton) nextChild).setColorFilter(filter);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Toolbar
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Styles a toolbar, use primary if possible
     * Context needs to be an activity
     *
     * @param toolbar - Toolbar to be styled
     */
    public static void init(Toolbar toolbar) {
        // The toolbar's context should lead to an activity; otherwise no navigation setup or
        // status bar painting happens and only the toolbar itself is colored.
        int originalSecondaryCol = ColorHelper.getPrimaryColor(toolbar.getContext());
        init(toolbar, originalSecondaryCol);
    }

    /**
     * Styles a toolbar that need not be the support action bar: how navigation is wired depends on
     * the hosting activity type, while the coloring that follows is the same for all.
     */
    public static void init(Toolbar toolbar, int originalSecondaryCol) {
        Context context = toolbar.getContext();

        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof MainActivity || activity instanceof FullScreenFragmentActivity) {
            try {
                // Navigation component
                NavController navController = Navigation.findNavController(toolbar);
                // Top-level destinations are left without NavigationUI so no up arrow appears;
                // only nested destinations get setupWithNavController, which supplies the arrow
                // and keeps the title in step with the destination.
                if (isBackArrowVisible(navController)) {
                    NavigationUI.setupWithNavController(toolbar, navController);
                } else if (activity instanceof FullScreenFragmentActivity && !activity.isTaskRoot()) {
                    // A FullScreenFragmentActivity on a top-level destination that sits above
                    // another activity in its task gets a manual back arrow; DrawerArrowDrawable
                    // at progress 1 draws the arrow rather than the three-line icon, and a click
                    // calls onBackPressed.
                    Context toolbarContext = toolbar.getContext();
                    DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(toolbarContext);
                    arrowDrawable.setProgress(1f);
                    toolbar.setNavigationIcon(arrowDrawable);
                    toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
                }

            } catch (IllegalStateException e) {
                // findNavController throws IllegalStateException when no NavController is attached
                // to the toolbar's view tree; the error is logged and the toolbar is still colored
                // below.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (activity instanceof AppCompatActivity) {
            // Fall back to ActionBar support like activity
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // Other AppCompat activities treat the toolbar as their action bar with an up arrow,
            // mirroring the activity init path.
            appCompatActivity.setSupportActionBar(toolbar);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Here the foreground comes from ColorHelper.getForegroundColor rather than the white or
        // txtPrimary choice made in the activity init.
        int primaryCol = ColorHelper.getForegroundColor(toolbar.getContext(), originalSecondaryCol);

        toolbar.setBackgroundColor(originalSecondaryCol);
        toolbar.setTitleTextColor(primaryCol);

        paintStatusBar(activity, originalSecondaryCol);

        PorterDuffColorFilter filter = new PorterDuffColorFilter(primaryCol, PorterDuff.Mode.SRC_ATOP);

        // The navigation icon is read after the navigation setup above so that an arrow installed
        // there is tinted too; a DrawerArrowDrawable gets setColor, and any other drawable gets
        // the color filter.
        Drawable upArrow = toolbar.getNavigationIcon();
        if (upArrow instanceof DrawerArrowDrawable) {
            ((DrawerArrowDrawable) upArrow).setColor(primaryCol);
        } else if (upArrow != null) {
            upArrow.setColorFilter(filter);
        }

        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setColorFilter(filter);
        }

        // Direct TextView children, such as the title view, also get the foreground color.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View nextChild = toolbar.getChildAt(i);
            if (nextChild instanceof TextView) {
                ((TextView) nextChild).setTextColor(primaryCol);
            }
        }

        // Menu items are styled from the background color, so they match the toolbar.
        MenuHelper.init(toolbar.getContext(), toolbar.getMenu(), originalSecondaryCol);
    }

    /**
     * Returns true only when neither the current destination nor any parent graph of it is
     * top-level; it returns false when there is no current destination or the graph cannot be read
     * yet.
     */
    private static boolean isBackArrowVisible(NavController navController) {
        NavDestination currentNavigationFragment = navController.getCurrentDestination();
        if (currentNavigationFragment != null) {
            Set<Integer> integers;
            try {
                // An AppBarConfiguration built from a graph treats that graph's start destination
                // as its top-level destination.
                integers = new AppBarConfiguration.Builder(navController.getGraph()).build().getTopLevelDestinations();
            } catch (IllegalStateException e) {
                //navController has not started yet
                return false;
            }
            boolean isTopLevelDestination = matchDestinations(currentNavigationFragment, integers);
            return !isTopLevelDestination;
        }
        return false;
    }

    /**
     * Walks from the destination up through its parent graphs, so a destination nested inside a
     * top-level graph also counts as top-level; for example, an id X inside graph G whose id is in
     * the set matches on the second pass.
     */
    private static boolean matchDestinations(NavDestination destination, Set<Integer> topLevelDestinations) {
        do {
            if (topLevelDestinations.contains(destination.getId())) {
                return true;
            }
        } while ((destination = destination.getParent()) != null);
        return false;
    }

    /**
     * Styles first, then sets the title where it will be visible: directly on the toolbar for
     * navigation-hosted activities, otherwise on the support action bar that init installed.
     */
    public static void init(Toolbar toolbar, CharSequence title) {
        init(toolbar);

        Activity activity = Util.getActivityByContext(toolbar.getContext());
        if (activity instanceof MainActivity || activity instanceof FullScreenFragmentActivity) {
            toolbar.setTitle(title);
        } else if (activity instanceof AppCompatActivity) {
            // Fall back to ActionBar support like activity
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public static void updateStatusBarColor(Context context, boolean customColor) {
        if (context != null) {
            // This overload always passes white, so it only matters when customColor is true;
            // otherwise the primary color is used.
            updateStatusBarColor(context, customColor, context.getResources().getColor(R.color.white));
        }
    }

    public static void updateStatusBarColor(Context context, boolean customColor, int customStatusBarColor) {
        if (context == null) return;

        // customStatusBarColor is ignored unless customColor is true.
        int statusBarColor = customColor ? customStatusBarColor : ColorHelper.getPrimaryColor(context);
        Activity activity = Util.getActivityByContext(context);
        paintStatusBar(activity, statusBarColor);
    }
}
