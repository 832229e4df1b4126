/*
 * Robolectric tests that the main screen's bottom tabs follow the customizations menu served by
 * SocieApiStandIn and open their modules. The second test edits the served community and menu JSON
 * before logging in: the community's authLevel becomes "MEMBERSHIP" and the fourth bottom entry
 * points at the members module. It then expects ModuleUnavailableFragment titled "Members" and a
 * started VerificationRequiredActivity. The helpers at the end read tab titles, click a tab's view
 * and find the fragment shown in the selected tab.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.fragment.ModuleUnavailableFragment;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.news.NewsFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's bottom navigation, built from the community's customizations menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainNavigationTest {

    /**
     * Server paths of the demo community and its menu, used as keys for get and put.
     */
    private static final String COMMUNITY = "communities/5c0000000000000000000001";
    private static final String MENU = "v2/app/communities/5c0000000000000000000001/customizations/menu";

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
    public void theBottomTabsAreTheMenusModulesAndOpenThem() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);

        assertEquals(Arrays.asList("Overview", "News", "Events", "Moments", "Menu"), titles(bottomNavigation));

        tapTab(bottomNavigation, 1);
        // The second tab's item id is 1, the same as its position, as this assertion expects.
        assertEquals(1, bottomNavigation.getSelectedItemId());
        AppDriver.waitUntil("the news module", () -> shownFragment(main) instanceof NewsFragment);
        // The news fragment receives the menu entry's module id as its "module_id" argument.
        assertEquals("5f0000000000000000000002", shownFragment(main).requireArguments().getString("module_id"));
    }

    @Test
    public void aModuleTheUserMayNotOpenShowsTheModuleUnavailableScreen() {
        // The community lets only verified members see the members module; the fourth tab is that module
        JsonObject community = standIn.get(COMMUNITY).getAsJsonObject();
        // The changes are put back on the server before logging in, so the app reads the edited
        // data when it loads.
        community.addProperty("authLevel", "MEMBERSHIP");
        standIn.put(COMMUNITY, community);
        JsonObject menu = standIn.get(MENU).getAsJsonObject();
        // Index 3 is the fourth bottom entry; pointing it at another module id makes that tab the
        // "Members" tab.
        menu.getAsJsonArray("bottom").get(3).getAsJsonObject().addProperty("module_id", "5f0000000000000000000008");
        standIn.put(MENU, menu);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        assertEquals("Members", titles(bottomNavigation).get(3));

        tapTab(bottomNavigation, 3);
        // Also waits for the view, because requireView below throws while the fragment has none.
        AppDriver.waitUntil("the module unavailable screen", () -> shownFragment(main) instanceof ModuleUnavailableFragment
                && shownFragment(main).getView() != null);
        Toolbar toolbar = shownFragment(main).requireView().findViewById(R.id.toolbar);
        assertEquals("Members", toolbar.getTitle().toString());
        assertTrue(AppDriver.texts(shownFragment(main).requireView()).contains("This module is not available"));
        // and the app asks the user to verify the membership
        Intent verification = shadowOf(main).getNextStartedActivity();
        assertEquals(VerificationRequiredActivity.class.getName(), verification.getComponent().getClassName());
    }

    private static List<String> titles(BottomNavigationView bottomNavigation) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a null title into "null" instead of throwing.
        for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
            titles.add(String.valueOf(bottomNavigation.getMenu().getItem(i).getTitle()));
        }
        return titles;
    }

    /**
     * The bottom navigation's first child is its menu view; clicking the item view at the position
     * takes the same path as a user's tap.
     */
    private static void tapTab(BottomNavigationView bottomNavigation, int position) {
        ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(position).performClick();
    }

    private static Fragment shownFragment(MainActivity main) {
        // The primary navigation fragment of the selected tab's child fragment manager is the
        // screen currently on top of that tab's navigation.
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
