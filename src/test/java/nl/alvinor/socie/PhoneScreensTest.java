package nl.alvinor.socie;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.lang.reflect.Field;

import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens on a phone of 360 by 740 dp, walked by touch from the start: each control that is touched has a size, lies
 * on the screen and takes the touch. Each screen's views are printed with their size and place, and drawn to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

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
    public void theScreensFromTheStartTakeTouchesOnAPhone() throws Exception {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        look(start.getWindow().getDecorView(), "start");
        touch(start.findViewById(R.id.create_account_button));
        look(AppDriver.waitForDialog(start, "CREATE_ACCOUNT").getRootView(), "create-account");
        ((DialogFragment) start.getSupportFragmentManager().findFragmentByTag("CREATE_ACCOUNT")).dismiss();

        touch(start.findViewById(R.id.log_in_button));
        View sheet = AppDriver.waitForDialog(start, "LOG_IN");
        look(sheet.getRootView(), "log-in");
        touch(sheet.findViewById(R.id.forgot_password_button));
        settle();
        look(sheet.getRootView(), "reset-password");
        sheet.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sheet.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        View logIn = AppDriver.waitForDialog(start, "LOG_IN");
        touch(logIn.findViewById(R.id.username_edit_text));
        ((EditText) logIn.findViewById(R.id.username_edit_text)).setText(AppDriver.DEMO_EMAIL);
        touch(logIn.findViewById(R.id.password_edit_text));
        ((EditText) logIn.findViewById(R.id.password_edit_text)).setText(AppDriver.DEMO_PASSWORD);
        touch(logIn.findViewById(R.id.log_in_button));

        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.follow(start));
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        AppDriver.waitUntil("the bottom navigation", () -> bottomNavigation.getMenu().size() == 5);
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        String[][] ways = {{"Report presence", "Add"}, {"Season opening on Saturday"}, {"Next week (52)"},
                {"Great training this morning!"}, {"Members", "Groups", "My events", "Demo User"}};
        for (int i = 0; i < tabs.getChildCount(); i++) {
            touch(tabs.getChildAt(i));
            int tab = i;
            AppDriver.waitUntil("the tab " + i, () -> main.getSelectedFragment() != null
                    && main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment() != null
                    && bottomNavigation.getSelectedItemId() == bottomNavigation.getMenu().getItem(tab).getItemId());
            settle();
            look(main.getWindow().getDecorView(), "tab-" + i);
            for (String way : ways[i]) {
                visit(main, way);
            }
        }
    }

    /** Touches the shown text, looks at what opens (a screen, sheet or activity) and goes back. */
    private static void visit(MainActivity main, String text) throws IOException {
        View shown = AppDriver.findText(main.getWindow().getDecorView(), text);
        assertTrue("No view shows " + text, shown != null);
        while (!shown.isClickable() && shown.getParent() instanceof View) {
            shown = (View) shown.getParent();
        }
        Fragment before = primary(main);
        touch(shown);
        settle();
        String name = text.toLowerCase().replaceAll("[^a-z0-9]+", "-");
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            Activity activity = AppDriver.show(started);
            settle();
            look(activity.getWindow().getDecorView(), name);
            activity.finish();
            return;
        }
        View dialog = dialog(main.getSupportFragmentManager());
        look(dialog != null ? dialog.getRootView() : main.getWindow().getDecorView(), name);
        if (dialog != null) {
            dialog.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
        }
        if (primary(main) != before) {
            look(main.getWindow().getDecorView(), name + "-screen");
            main.getOnBackPressedDispatcher().onBackPressed();
            settle();
        }
    }

    private static Fragment primary(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The view of a shown sheet or dialog under the fragments, or null. */
    private static View dialog(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing() && fragment.getView() != null) {
                return fragment.getView();
            }
            View inChild = fragment.isAdded() ? dialog(fragment.getChildFragmentManager()) : null;
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }

    /** Lets the screen's answers from the server arrive. */
    private static void settle() {
        long until = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil("the answers", () -> System.currentTimeMillis() > until);
    }

    /** Lays the window out, prints its shown views with their size and place and draws it. */
    private static void look(View root, String name) throws IOException {
        AppDriver.waitUntil("the screen laid out", () -> root.getWidth() > 0 && !root.isLayoutRequested());
        System.out.println("== " + name);
        print(root, "");
        System.out.println("drawn to " + AppDriver.screenshot(root, name));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] place = new int[2];
        view.getLocationInWindow(place);
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String fault = "";
        Rect seen = new Rect();
        boolean used = view.hasOnClickListeners() || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (used && (view.getWidth() == 0 || view.getHeight() == 0)) {
            fault = "  FAULT 0px";
        } else if (used && (place[0] < 0 || place[0] + view.getWidth() > view.getRootView().getWidth()) && !scrollsSideways(view)) {
            fault = "  FAULT off";
        } else if (view.hasOnClickListeners() && view.getGlobalVisibleRect(seen)
                && !reaches(view, seen.exactCenterX(), seen.exactCenterY())) {
            fault = "  FAULT covered by" + idName(hit(view.getRootView(), seen.exactCenterX(), seen.exactCenterY()));
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + place[0] + "," + place[1] + " "
                + view.getWidth() + "x" + view.getHeight() + text + fault);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static boolean scrollsSideways(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).canScrollHorizontally(1) || ((View) parent).canScrollHorizontally(-1)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a touch at the point of the window lands in the control: no clickable view in front of it is hit. */
    private static boolean reaches(View control, float x, float y) {
        View hit = hit(control.getRootView(), x, y);
        for (View view = hit; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view == control) {
                return true;
            }
        }
        return hit == null || !hit.isClickable();
    }

    /** The front clickable view at the point of the window, as touches are handed out, or null. */
    private static View hit(View view, float x, float y) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        if (view.getVisibility() != View.VISIBLE || x < place[0] || y < place[1] || x >= place[0] + view.getWidth()
                || y >= place[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static String idName(View view) {
        if (view == null) {
            return " nothing";
        }
        if (view.getId() == View.NO_ID) {
            return " " + view.getClass().getSimpleName();
        }
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return " #" + view.getId();
        }
    }

    /**
     * Touches the middle of the control as a finger would, through its window; fails when the control has no size,
     * lies off the screen or another view takes the touch.
     */
    private static void touch(View control) {
        View root = control.getRootView();
        int[] place = new int[2];
        control.getLocationInWindow(place);
        String what = idName(control) + " at " + place[0] + "," + place[1] + " " + control.getWidth() + "x" + control.getHeight();
        assertTrue("The control" + what + " has no size", control.getWidth() > 0 && control.getHeight() > 0);
        float x = place[0] + control.getWidth() / 2f;
        float y = place[1] + control.getHeight() / 2f;
        assertTrue("The control" + what + " lies off the screen", x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        // the touch reaches the control when no view in front of it takes the touch first
        View.OnTouchListener own = touchListener(control);
        boolean[] reached = new boolean[1];
        control.setOnTouchListener((v, event) -> {
            reached[0] = true;
            return own != null && own.onTouch(v, event);
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        control.setOnTouchListener(own);
        if (!reached[0]) {
            fail("The touch at the middle of" + what + " did not reach it but" + idName(hit(root, x, y)));
        }
    }

    private static View.OnTouchListener touchListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnTouchListener");
            listenerField.setAccessible(true);
            return (View.OnTouchListener) listenerField.get(info);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
