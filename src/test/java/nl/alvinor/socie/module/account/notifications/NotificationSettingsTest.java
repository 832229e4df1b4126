/*
 * Walks from the menu tab to my membership and on to the notification settings, then checks both
 * what the UI shows and what the SocieApiStandIn stores. Following the Documents module adds a
 * CONTENT follower for the membership. Turning push off hides the module list and saves
 * isPushEnabled as false in the membership's preferences. Going back, my membership must show push
 * as turned off. Pages are reached through shownFragment, the selected tab's primary navigation
 * fragment, because each tap replaces that fragment.
 */
package nl.alvinor.socie.module.account.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.account.MyMembershipFragment;
import nl.alvinor.socie.module.menu.MenuFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The notification settings: push notifications of the community, and new content of each module to follow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationSettingsTest {

    /**
     * The membership whose follower entry and preferences path the test checks.
     */
    private static final String MEMBERSHIP_ID = "5e0000000000000000000001";
    /**
     * The module id expected on the follower that is saved when the Documents row is switched on.
     */
    private static final String DOCUMENTS_MODULE_ID = "5f0000000000000000000005";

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
    public void followingAModuleAndTurningPushOff() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        // The first child of the BottomNavigationView is its menu view, and that view's last child
        // is the menu tab.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppDriver.waitUntil("the menu", () -> shownFragment(main) instanceof MenuFragment && shownFragment(main).getView() != null);

        // My membership, from the user's name at the top of the menu
        shownFragment(main).requireView().findViewById(R.id.membership_view_group).performClick();
        AppDriver.waitUntil("my membership", () -> shownFragment(main) instanceof MyMembershipFragment && shownFragment(main).getView() != null);
        List<String> myMembership = AppDriver.texts(shownFragment(main).requireView());
        assertTrue(myMembership.toString(), myMembership.containsAll(Arrays.asList("My membership", "Notification settings", "Turned on", "Edit privacy")));

        shownFragment(main).requireView().findViewById(R.id.notifications_settings_option_widget).performClick();
        // The page counts as ready only when it is a NotificationSettingsFragment with a view, its
        // scroll view is visible and the module list has at least one row. This ensures the rows
        // are in place before they are read.
        AppDriver.waitUntil("the notification settings", () -> shownFragment(main) instanceof NotificationSettingsFragment && shownFragment(main).getView() != null
                && shownFragment(main).requireView().findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                && ((ViewGroup) shownFragment(main).requireView().findViewById(R.id.modules_view_group)).getChildCount() > 0);
        View settings = shownFragment(main).requireView();
        ViewGroup modules = settings.findViewById(R.id.modules_view_group);
        assertTrue(AppDriver.texts(settings).contains("Receive notifications from Demo Club"));
        // The names must appear in this exact order. Each name is the first text in its row.
        assertEquals(Arrays.asList("News", "Moments", "Documents", "Media", "Birthdays", "Surveys"), moduleNames(modules));

        // Follow the documents module: the server keeps the follower, the switch shows it
        CompoundButton documentsSwitch = modules.getChildAt(2).findViewById(R.id.enabled_switch);
        // Index 2 is the Documents row, by the order just asserted, and it starts unfollowed.
        assertFalse(documentsSwitch.isChecked());
        documentsSwitch.performClick();
        // The switch is waited on until it is enabled again, so the follower has been saved before
        // it is checked.
        AppDriver.waitUntil("the follower saved", documentsSwitch::isEnabled);
        assertTrue(documentsSwitch.isChecked());
        // Scans every follower of the community. followed becomes true only when one entry matches
        // the module, the membership and type CONTENT all together.
        boolean followed = false;
        for (JsonElement follower : standIn.get("communities/5c0000000000000000000001/followers").getAsJsonArray()) {
            JsonObject fields = follower.getAsJsonObject();
            followed |= DOCUMENTS_MODULE_ID.equals(fields.get("module_id").getAsString())
                    && MEMBERSHIP_ID.equals(fields.get("membership_id").getAsString()) && "CONTENT".equals(fields.get("type").getAsString());
        }
        assertTrue(followed);

        // Push notifications off: the membership's preference is saved and the modules are hidden
        CompoundButton pushSwitch = settings.findViewById(R.id.global_view).findViewById(R.id.enabled_switch);
        pushSwitch.performClick();
        // The module list is hidden as soon as the switch is clicked, before the save completes.
        assertEquals(View.GONE, modules.getVisibility());
        AppDriver.waitUntil("the preference saved", pushSwitch::isEnabled);
        // Read back at the membership's preferences path only once the push switch is enabled
        // again.
        JsonElement preferences = standIn.get("v2/app/communities/5c0000000000000000000001/editable_memberships/" + MEMBERSHIP_ID + "/preferences");
        assertFalse(preferences.getAsJsonObject().get("isPushEnabled").getAsBoolean());

        // My membership reads the membership back with the saved preference
        main.getOnBackPressedDispatcher().onBackPressed();
        // This is waited for, because the status reads Turned off only once the page has loaded
        // the membership again.
        AppDriver.waitUntil("my membership with push off", () -> shownFragment(main) instanceof MyMembershipFragment && shownFragment(main).getView() != null
                && AppDriver.texts(shownFragment(main).requireView()).contains("Turned off"));
    }

    /**
     * Answers the first text of each module row, in row order.
     */
    private static List<String> moduleNames(ViewGroup modules) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < modules.getChildCount(); i++) {
            names.add(AppDriver.texts(modules.getChildAt(i)).get(0));
        }
        return names;
    }

    /**
     * Answers the page shown in the selected tab, which is the primary navigation fragment of that
     * tab's child fragment manager. This is null while no page has been set.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
