package nl.alvinor.socie.module.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The groups module: my groups and the groups' timeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {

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
    public void theGroupsModuleShowsMyGroupsAndTheirTimeline() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Groups"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Groups");

        AppDriver.waitUntil("the groups", () -> shows(main, "Route for Sunday: 10 km along the river."));
        assertTrue(shows(main, "Sunday runners"));
    }

    private static boolean shows(MainActivity main, String part) {
        for (String text : AppDriver.texts(main)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static View waitForDialog(MainActivity main, String tag) {
        View[] found = new View[1];
        AppDriver.waitUntil("the " + tag + " sheet", () -> (found[0] = findDialog(main.getSupportFragmentManager(), tag)) != null);
        return found[0];
    }

    private static View findDialog(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            if (tag.equals(fragment.getTag()) && fragment.getView() != null) {
                return fragment.getView();
            }
            View inChild = fragment.isAdded() ? findDialog(fragment.getChildFragmentManager(), tag) : null;
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }
}
