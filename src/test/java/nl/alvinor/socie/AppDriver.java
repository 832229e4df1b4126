/*
 * Drives the app end to end inside Robolectric, the way a user would. startStandIn clears the
 * app's static singletons, patches the JVM's HTTP method list and points the server preference at
 * a new SocieApiStandIn server, so every test calls it before it launches any activity. After
 * that, launch, follow and show create activities from the intents the app fires. waitUntil is the
 * one place that moves the main looper forward and polls a condition, and every other wait here is
 * built on it. The find, findText and texts helpers walk only visible views, depth first, and
 * screenshot draws a laid-out window into a PNG file under target/screens.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.standin.SocieApiStandIn;
import nl.alvinor.socie.util.UtilServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Runs the app as a user would under Robolectric: against the API stand-in on this machine, following the activities
 * that the app starts, letting Volley's answers arrive on the main looper, and reading or drawing the screen.
 */
public final class AppDriver {

    public static final String DEMO_EMAIL = "demo@socie.example";
    public static final String DEMO_PASSWORD = "demo1234";

    /**
     * Wall-clock limit for a single waitUntil call (20 seconds). The looper's own clock is moved
     * separately, by FRAME_MILLIS per round.
     */
    private static final long WAIT_MILLIS = 20000;
    /**
     * Main-looper time advanced per waitUntil round, about one frame at 60 frames a second. Posted
     * frame callbacks and delayed messages therefore come due step by step, not all at once.
     */
    private static final long FRAME_MILLIS = 17;

    private AppDriver() {
    }

    /**
     * Starts a fresh API stand-in and points the app's server setting at it. Android's HttpURLConnection sends PATCH,
     * the JVM's refuses it: its list of methods gets PATCH in place of TRACE, which the app does not use.
     */
    public static SocieApiStandIn startStandIn() throws Exception {
        // The methods array is a static field shared by every HttpURLConnection in the JVM. The
        // edit is made under the class's lock so that two test threads cannot patch it at the same
        // moment.
        synchronized (HttpURLConnection.class) {
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
            methodsField.setAccessible(true);
            String[] methods = (String[]) methodsField.get(null);
            // The contains check means only the first call changes anything. The array is changed
            // in place, so PATCH stays allowed for every later test in the same JVM.
            if (!Arrays.asList(methods).contains("PATCH")) {
                methods[Arrays.asList(methods).indexOf("TRACE")] = "PATCH";
            }
        }
        // The static state is cleared before a new server is started and its address stored. A
        // queue or singleton from an earlier test therefore cannot act on the new test's server.
        startAsNewProcess();
        // Frames (layout, drawing, animations) run as the clock moves on, so screens with endless animations settle
        ShadowChoreographer.setPaused(true);
        SocieApiStandIn standIn = SocieApiStandIn.start();
        // The base URL of the newly started server replaces whatever an earlier test stored under
        // the same key. commit() returns only once the value has been written.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UtilServer.API_URL_PREFERENCE_KEY, standIn.getBaseUrl()).commit();
        return standIn;
    }

    /**
     * Each test starts the app as a new process would: without the request queue, data and sign-in that an
     * earlier test left in the app's static state.
     */
    private static void startAsNewProcess() throws Exception {
        Field queueField = VolleyFeedLoader.class.getDeclaredField("volleyRequestQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(null);
        // A queue left by an earlier test is stopped before it is dropped, so its dispatcher
        // threads no longer deliver answers into the next test.
        if (queue != null) {
            queue.stop();
        }
        setStatic(VolleyFeedLoader.class, "volleyRequestQueue", null);
        // The flag is put back to false, the value a new process would start with.
        setStatic(VolleyFeedLoader.class, "isRefreshingToken", false);
        setStatic(DataController.class, "dataController", null);
        setStatic(SocieAuthHandler.class, "socieAuthHandler", null);
    }

    /**
     * Writes a static field by name through reflection, whatever its access modifier. A misspelt
     * name throws NoSuchFieldException, which reaches the test through startStandIn.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The user's path into the app: the splash screen, the start screen's log in with the given account, the splash
     * screen again and the community's main screen, answered once its bottom navigation is built.
     */
    public static MainActivity logIn(String email, String password) {
        // The splash screen is launched, and follow waits for the start screen it starts.
        FragmentActivity start = (FragmentActivity) follow(launch(ActSplashscreen.class));
        View sheet = enterLogIn(start, email, password);
        sheet.findViewById(R.id.log_in_button).performClick();
        // After the log in click the start screen starts the splash screen again (inner follow),
        // and that one starts the main activity (outer follow).
        Activity main = follow(follow(start));
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The main activity is returned only once its bottom navigation has at least one item, so
        // callers can read or tap the tabs without racing the menu's build.
        waitUntil("the bottom navigation", () -> bottomNavigation.getMenu().size() > 0);
        return (MainActivity) main;
    }

    /** Opens the log in sheet of the start screen and types the e-mail address and password; answers the sheet. */
    public static View enterLogIn(FragmentActivity start, String email, String password) {
        start.findViewById(R.id.log_in_button).performClick();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found fragment back out of waitUntil.
        Fragment[] logIn = new Fragment[1];
        // All three checks are needed: a fragment added under the tag, its view created, and the
        // e-mail field inside that view. The fragment can exist before its view is inflated.
        waitUntil("the log in sheet", () -> (logIn[0] = start.getSupportFragmentManager().findFragmentByTag("LOG_IN")) != null
                && logIn[0].getView() != null && logIn[0].getView().findViewById(R.id.username_edit_text) != null);
        View sheet = logIn[0].getView();
        ((EditText) sheet.findViewById(R.id.username_edit_text)).setText(email);
        ((EditText) sheet.findViewById(R.id.password_edit_text)).setText(password);
        return sheet;
    }

    public static <A extends Activity> A launch(Class<A> activityClass) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached and clickable when it is returned.
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** Runs the main looper until the condition holds, failing after a bounded wait. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            // Each round first moves the main looper's clock on by one frame and runs what came
            // due, such as Volley answers posted to the main thread, and only then tests the
            // condition. A condition that already holds still costs one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is wall-clock time because the server answers in real time on other
            // threads. With at least 20 ms of sleep per round, one wait makes at most about 1000
            // rounds and moves the looper at most about 17 seconds.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                // The real sleep gives Volley's network threads time to receive answers and post
                // them to the main looper before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and ends the wait without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until the activity starts another one, then creates and shows that one. */
    public static Activity follow(Activity from) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's list, so each started intent
        // is followed only once. The activity's own list is checked first, then the application's,
        // which holds intents started through the application context.
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                        || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return show(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        // The intent must name its component. An implicit intent has no class to build and fails
        // here.
        assertNotNull(intent.getComponent());
        try {
            // The intent is passed on to buildActivity, so the new activity's getIntent() returns
            // it with its extras.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion, not as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Waits until the module's navigation shows a screen of the type with the text on it; answers that screen. */
    public static Fragment waitForScreen(MainActivity main, Class<? extends Fragment> type, String text) {
        Fragment[] screen = new Fragment[1];
        try {
            waitUntil(type.getSimpleName() + " showing " + text, () -> {
                Fragment host = main.getSelectedFragment();
                // The host is the selected tab's fragment. The screen looked for is that host's
                // primary navigation fragment, and the result is null while no tab is selected.
                screen[0] = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
                return type.isInstance(screen[0]) && screen[0].getView() != null
                        && texts(screen[0].getView()).contains(text);
            });
        } catch (AssertionError e) {
            // On time out the message gains the last screen seen and every text of the activity,
            // so a failure shows what was on screen, not only what was awaited.
            throw new AssertionError(e.getMessage() + ", showing " + screen[0] + ": " + texts(main), e);
        }
        return screen[0];
    }

    /** Taps the item of a shown list that holds the text. */
    public static void tapItem(View root, String text) {
        // The list chosen is the first visible ListView whose subtree holds a text view with
        // exactly this text.
        ListView list = (ListView) find(root, view -> view instanceof ListView && texts(view).contains(text));
        if (list == null) {
            throw new AssertionError("No list shows " + text);
        }
        // Only the list's current child views, the rows laid out now, are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (texts(item).contains(text)) {
                // A child index counts from the top visible row, so getFirstVisiblePosition is
                // added. With position 5 at the top, the third child (i = 2) is adapter position
                // 7.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Clicks the shown text view with the text, or its nearest clickable parent, as a user's tap would. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No view shows " + text + " in " + texts(root));
        }
        // The climb stops at the first clickable view or at the top of the view tree. A top view
        // that is not clickable still receives performClick.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown text view with the text under a view, or null. */
    public static View findText(View view, String text) {
        // The whole text must be equal. The view returned is the text view itself, which is why
        // clickText and visit then climb to a clickable parent.
        return find(view, shown -> shown instanceof TextView && text.equals(((TextView) shown).getText().toString()));
    }

    /** The first shown view under a view (itself included) that meets the condition, or null. */
    public static View find(View view, Predicate<View> condition) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the search, even children
        // marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is preorder: a matching parent is returned before its children are tested,
        // and children are tried in index order.
        if (condition.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the type under a view that shows the text, or null. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // With nested matches the outermost view of the type wins, since a parent is tested before
        // its children. When nothing matches, type.cast(null) gives null.
        return type.cast(find(view, shown -> type.isInstance(shown) && texts(shown).contains(text)));
    }

    /** Whether a shown text of the activity holds the part. */
    public static boolean shows(Activity activity, String part) {
        // Unlike the other helpers this matches part of a text: the part "week" is found in a text
        // "Next week".
        for (String text : texts(activity)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until a fragment with the tag (a sheet or dialog) shows its view; answers that view. */
    public static View waitForDialog(FragmentActivity activity, String tag) {
        View[] found = new View[1];
        // The search goes through nested child fragment managers, so a sheet opened from a
        // fragment inside a tab is found as well.
        waitUntil("the " + tag + " sheet", () -> (found[0] = findDialog(activity.getSupportFragmentManager(), tag)) != null);
        return found[0];
    }

    private static View findDialog(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment with the tag counts only once its view exists. A tagged sheet whose view
            // is not yet created is passed over.
            if (tag.equals(fragment.getTag()) && fragment.getView() != null) {
                return fragment.getView();
            }
            // Only added fragments are searched deeper. A fragment's own children are searched
            // before its later siblings.
            View inChild = fragment.isAdded() ? findDialog(fragment.getChildFragmentManager(), tag) : null;
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }

    /** Waits until the top screen of the module's navigation is of the type and shows the text; answers it. */
    public static Fragment waitForTop(MainActivity main, Class<? extends Fragment> type, String text) {
        Fragment[] top = new Fragment[1];
        waitUntil(type.getSimpleName() + " showing " + text, () -> {
            List<Fragment> fragments = main.getSelectedFragment().getChildFragmentManager().getFragments();
            // The last fragment in the selected tab's child manager is taken as the top. An empty
            // list gives null, and the wait goes on.
            top[0] = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
            return type.isInstance(top[0]) && top[0].getView() != null && texts(top[0].getView()).contains(text);
        });
        return top[0];
    }

    /** Opens a module from the menu tab by its name, as a user taps it; answers the module's screen. */
    public static Fragment openModule(MainActivity main, String name) {
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The last menu item is taken as the menu tab. Its item view is looked up by the item's id
        // and clicked.
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size() - 1).getItemId()).performClick();
        waitUntil("the menu item " + name, () -> findText(main.getWindow().getDecorView(), name) != null);
        // The menu's own screen is kept so the next wait can tell when the module's screen has
        // replaced it.
        Fragment menu = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        clickText(main.getSelectedFragment().requireView(), name);
        Fragment[] module = new Fragment[1];
        // The wait ends once the primary navigation fragment is some fragment other than the menu
        // screen and its view exists.
        waitUntil("the module " + name, () -> (module[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment()) != menu
                && module[0] != null && module[0].getView() != null);
        return module[0];
    }

    /** The texts of the shown text views under a view, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out, and hidden subtrees are skipped as in find. The
        // list therefore holds only what a user could read, in preorder.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Gives the activity's window the focus again, as it has on a device once a sheet or dialog over it has closed
     * (screens read their data again then); Robolectric does not hand it back by itself.
     */
    public static void focusWindow(Activity activity) {
        focusWindow(activity.getWindow());
    }

    /** Gives the window (an activity's or a sheet's) the focus again, as focusWindow(Activity) does. */
    public static void focusWindow(Window window) {
        ((ShadowViewRootImpl) Shadow.extract(window.getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws the window of the root view into target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws IOException {
        // Drawing waits until the root has a width and no pending layout request, so the picture
        // shows the final layout, not a half-measured one.
        waitUntil("the screen laid out", () -> root.getWidth() > 0 && !root.isLayoutRequested());
        // Math.max(1, ...) keeps the bitmap at least 1 by 1 pixel, since createBitmap rejects a
        // zero width or height. A root of height 0 gives a 1 pixel tall image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. A second screenshot with the same name
        // overwrites the first.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
