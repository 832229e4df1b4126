/*
 * Walks every screen reachable from the start screen on a 360 by 740 dp phone, using synthetic
 * finger touches: the sheets, the privacy check, each of the five tabs with the places listed for
 * it, the user's membership and log out. touch sends real down and up events through the window,
 * so a control hidden behind another view, of zero size or mostly off screen fails the test
 * instead of being clicked directly. At each step look waits for layout, prints the view tree with
 * places and FAULT markers and saves a picture through AppDriver. visit enters one place and backs
 * out of it, so each tab's list starts from that tab's screen.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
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

import nl.alvinor.socie.module.account.MyMembershipFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens on a phone of 360 by 740 dp, walked by touch from the start: each control that is touched has a size, lies
 * on the screen and takes the touch. Each screen's views are printed with their size and place, and drawn to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    /**
     * Started before each test and stopped after it, so no answers or recorded requests carry over
     * between tests.
     */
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
        // The splash screen is launched, and follow returns the start screen it starts.
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        look(start.getWindow().getDecorView(), "start");
        touch(start.findViewById(R.id.create_account_button));
        // A sheet's root view is the decor view of its own window, not the activity's, so the
        // picture shows the sheet itself.
        look(AppDriver.waitForDialog(start, "CREATE_ACCOUNT").getRootView(), "create-account");
        ((DialogFragment) start.getSupportFragmentManager().findFragmentByTag("CREATE_ACCOUNT")).dismiss();

        touch(start.findViewById(R.id.log_in_button));
        View sheet = AppDriver.waitForDialog(start, "LOG_IN");
        look(sheet.getRootView(), "log-in");
        touch(sheet.findViewById(R.id.forgot_password_button));
        // settle lets the reset-password view replace the log in view inside the same window,
        // which is why the same root is looked at again.
        settle();
        look(sheet.getRootView(), "reset-password");
        // A back press is a down event followed by an up event. Sent to the sheet's window, it
        // goes back from the reset view to log in.
        sheet.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sheet.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        // The log in sheet's view is looked up again after back, because the view held from before
        // need not be the one now shown.
        View logIn = AppDriver.waitForDialog(start, "LOG_IN");
        // Each field is touched before text is set, so the test also proves a finger can reach it.
        // setText then types without a keyboard.
        touch(logIn.findViewById(R.id.username_edit_text));
        ((EditText) logIn.findViewById(R.id.username_edit_text)).setText(AppDriver.DEMO_EMAIL);
        touch(logIn.findViewById(R.id.password_edit_text));
        ((EditText) logIn.findViewById(R.id.password_edit_text)).setText(AppDriver.DEMO_PASSWORD);
        touch(logIn.findViewById(R.id.log_in_button));

        // As in AppDriver.logIn, the start screen starts the splash screen again, and that one
        // starts the main activity.
        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.follow(start));
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // Exactly five items are awaited, one for each row of ways below.
        AppDriver.waitUntil("the bottom navigation", () -> bottomNavigation.getMenu().size() == 5);
        // a member who has not checked the profile's privacy is asked first
        View privacy = AppDriver.waitForDialog(main, "CHECK_PRIVACY");
        look(privacy.getRootView(), "check-privacy");
        touch(privacy.findViewById(R.id.skip_button));
        // The bottom navigation view's first child is its menu view, and that view's children are
        // the tab items touched in turn.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        // Row i lists what is visited on tab i. A leading # names a view id in place of a shown
        // text. There must be a row for every tab, or ways[i] runs past the array.
        String[][] ways = {{"Report presence", "Add", "#floating_action_button"}, {"Season opening on Saturday"},
                {"Next week (52)", "Club barbecue"}, {"Great training this morning!", "#write_post_text_view"},
                {"Members", "Groups", "My events", "Notifications", "Documents", "Media", "Birthdays", "Information"}};
        for (int i = 0; i < tabs.getChildCount(); i++) {
            touch(tabs.getChildAt(i));
            // tab copies i because the lambda can only capture an effectively final local.
            int tab = i;
            // The wait needs the tab's screen to exist and the selected item to be the one just
            // touched, so look does not catch the previous tab.
            AppDriver.waitUntil("the tab " + i, () -> main.getSelectedFragment() != null
                    && main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment() != null
                    && bottomNavigation.getSelectedItemId() == bottomNavigation.getMenu().getItem(tab).getItemId());
            settle();
            look(main.getWindow().getDecorView(), "tab-" + i);
            for (String way : ways[i]) {
                visit(main, way);
            }
        }

        // the user's own membership, at the foot of which the user logs out
        touch(AppDriver.findText(main.getWindow().getDecorView(), "Demo User"));
        AppDriver.waitUntil("the membership", () -> primary(main) instanceof MyMembershipFragment && primary(main).getView() != null);
        settle();
        look(main.getWindow().getDecorView(), "my-membership");
        touch(primary(main).requireView().findViewById(R.id.logout_button));
        // The confirmation is read as the latest Dialog Robolectric recorded, not through a
        // fragment manager.
        Dialog confirm = ShadowDialog.getLatestDialog();
        look(confirm.getWindow().getDecorView(), "log-out");
        // The confirm button is found by the text of its string resource.
        touch(AppDriver.findText(confirm.getWindow().getDecorView(), main.getString(R.string.user_account_btn_logout)));
        // follow(main) waits for the activity that logging out starts.
        look(AppDriver.follow(main).getWindow().getDecorView(), "logged-out");
    }

    /** Touches the shown text (or #id), looks at what opens (a screen, sheet or activity) and goes back. */
    private static void visit(MainActivity main, String text) throws IOException {
        // getIdentifier answers 0 when no id has that name. For a plain text the result goes
        // unused, since only a leading # takes the id branch.
        int id = main.getResources().getIdentifier(text.substring(1), "id", main.getPackageName());
        View shown = text.startsWith("#") ? AppDriver.find(main.getWindow().getDecorView(), view -> view.getId() == id)
                : AppDriver.findText(main.getWindow().getDecorView(), text);
        assertTrue("No view shows " + text, shown != null);
        // The touch goes to the nearest clickable ancestor, or to the top of the tree if none is
        // clickable.
        while (!shown.isClickable() && shown.getParent() instanceof View) {
            shown = (View) shown.getParent();
        }
        // The tab's screen before the touch is kept, to tell afterwards whether the touch moved to
        // another screen.
        Fragment before = primary(main);
        touch(shown);
        settle();
        // Example: "Next week (52)" is lowered to "next week (52)", and each run of characters
        // outside a-z and 0-9 becomes one dash, giving "next-week-52-".
        String name = text.toLowerCase().replaceAll("[^a-z0-9]+", "-");
        // A started activity is checked first. It is shown, drawn and finished, and the sheet and
        // screen checks below are skipped.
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
            // The back key must close the sheet. A sheet still showing after settle fails the
            // test.
            assertTrue("The sheet of " + text + " stays open on back", dialog(main.getSupportFragmentManager()) == null);
        }
        // One touch can open both a sheet and a new screen. The screen is then drawn after the
        // sheet has closed and left with a back press, so the next entry of the row starts from
        // the tab's screen.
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
        // A fragment counts only if it is a DialogFragment whose dialog exists and is showing and
        // whose view exists. A dismissed sheet still held by its manager is passed over.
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
        // 1.5 s of wall time during which waitUntil moves the looper 17 ms per round. With at
        // least 20 ms of sleep per round, that is at most about 75 rounds, so under 1.3 s of
        // looper time.
        long until = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil("the answers", () -> System.currentTimeMillis() > until);
    }

    /** Lays the window out, prints its shown views with their size and place and draws it. */
    private static void look(View root, String name) throws IOException {
        AppDriver.waitUntil("the screen laid out", () -> root.getWidth() > 0 && !root.isLayoutRequested());
        // The "== name" header separates screens in the printed output. The final line gives the
        // PNG file's path.
        System.out.println("== " + name);
        print(root, "");
        System.out.println("drawn to " + AppDriver.screenshot(root, name));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] place = new int[2];
        // Places are in the pixels of the view's own window, so the views of a sheet are placed
        // relative to the sheet's window.
        view.getLocationInWindow(place);
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String fault = "";
        // A view counts as used if it has a click listener or shows non-empty text. Only used
        // views can get a FAULT marker, so empty spacers and plain layouts never do.
        boolean used = view.hasOnClickListeners() || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (used && (view.getWidth() == 0 || view.getHeight() == 0)) {
            fault = "  FAULT 0px";
        } else if (used && (place[0] < 0 || place[0] + view.getWidth() > view.getRootView().getWidth()) && !scrollsSideways(view)) {
            fault = "  FAULT off";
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
        // Any ancestor that can scroll in either direction excuses the view, since that ancestor's
        // content may reach past the window's edges.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).canScrollHorizontally(1) || ((View) parent).canScrollHorizontally(-1)) {
                return true;
            }
        }
        return false;
    }

    private static String idName(View view) {
        // touch also passes views that have no id, and their class name is used in messages then.
        // print calls this only for views with an id.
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
        // The events go to the root of the control's own window, so the view tree decides which
        // view receives them, as it would for a finger.
        View root = control.getRootView();
        // a control further down a scrolling screen is scrolled to first, as a user would
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        // Scrolling may request a new layout, so the control's place is read only after layout has
        // settled.
        AppDriver.waitUntil("the screen laid out", () -> !root.isLayoutRequested());
        int[] place = new int[2];
        control.getLocationInWindow(place);
        String what = idName(control) + " at " + place[0] + "," + place[1] + " " + control.getWidth() + "x" + control.getHeight();
        assertTrue("The control" + what + " has no size", control.getWidth() > 0 && control.getHeight() > 0);
        Rect seen = new Rect();
        // getGlobalVisibleRect is false when nothing of the control shows. At least half of the
        // width and of the height must also show: a 100 px tall control with 49 px visible gives
        // 98 < 100 and fails.
        assertTrue("The control" + what + " lies off the screen", control.getGlobalVisibleRect(seen)
                && seen.width() * 2 >= control.getWidth() && seen.height() * 2 >= control.getHeight());
        // The touch lands on the middle of the visible part, not of the whole control, so a partly
        // clipped control is still hit inside itself.
        float x = seen.exactCenterX();
        float y = seen.exactCenterY();
        // the touch reaches the control when no view in front of it takes the touch first
        View.OnTouchListener own = touchListener(control);
        boolean[] reached = new boolean[1];
        // The wrapper only records that the touch arrived. When there is no own listener it
        // returns false, so the control's onTouchEvent still runs and the click happens.
        control.setOnTouchListener((v, event) -> {
            reached[0] = true;
            return own != null && own.onTouch(v, event);
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events share one down time and carry no modifier keys. The up event comes 50 ms of
        // event time after the down, like a short tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // The original listener is put back before the looper runs, so later touches see the
        // control as it was.
        control.setOnTouchListener(own);
        // A View posts its click to the main thread when the up event arrives. idle() runs that
        // click before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        if (!reached[0]) {
            fail("The touch at the middle of" + what + " did not reach it");
        }
    }

    private static View.OnTouchListener touchListener(View view) {
        try {
            // The touch listener sits in View's private mListenerInfo holder. That holder is null
            // until some listener has been set, and then there is no touch listener to keep.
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
            // A field that is not found fails the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
