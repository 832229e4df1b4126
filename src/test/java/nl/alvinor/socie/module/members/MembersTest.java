package nl.alvinor.socie.module.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The members module: the member list and a membership. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {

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
    public void theMemberListOpensAMembershipWithItsContactInfo() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Members"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Members");

        AppDriver.waitUntil("the members", () -> AppDriver.texts(main).contains("Bram de Vries"));
        AppDriver.screenshot(main, "members");
        AppDriver.clickText(main.getWindow().getDecorView(), "Anna Jansen");

        AppDriver.waitUntil("the membership", () -> shows(main, "anna@demo-club.example"));
        assertTrue(AppDriver.texts(main).contains("+31 6 12345678"));
    }

    @Test
    public void searchingMembersShowsThoseMatchingTheText() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Members"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Members");
        AppDriver.waitUntil("the search button", () -> main.findViewById(R.id.search_button) != null && main.findViewById(R.id.search_button).isShown());
        main.findViewById(R.id.search_button).performClick();

        EditText[] searchText = new EditText[1];
        AppDriver.waitUntil("the search field", () -> (searchText[0] = findEditText(main.getWindow().getDecorView(), R.id.search_text)) != null);
        searchText[0].setText("visser");
        AppDriver.waitUntil("the results", () -> AppDriver.texts(main.findViewById(R.id.search_results_container)).contains("Dirk Visser"));
        assertFalse(AppDriver.texts(main.findViewById(R.id.search_results_container)).contains("Carla Smit"));
    }

    private static EditText findEditText(View view, int id) {
        if (view.getId() == id && view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
