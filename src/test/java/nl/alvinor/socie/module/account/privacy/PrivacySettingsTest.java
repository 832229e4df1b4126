package nl.alvinor.socie.module.account.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.ActSplashscreen;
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
import org.robolectric.shadows.ShadowDialog;

/** The privacy settings: the check on first start, the profile's visibility and the groups that may see it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacySettingsTest {

    private static final String PRIVACY = "v2/app/communities/5c0000000000000000000001/editable_memberships/5e0000000000000000000001/privacy";

    /**
     * A new one is started before each test and stopped after it.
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
    public void thePrivacyCheckOnFirstStartHidesTheProfile() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);

        // The membership's privacy was never set: the check shows how the profile is seen now
        DialogFragment check = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CHECK_PRIVACY");
        // The check's view is created after the fragment is found, so its texts are only read once
        // the view exists.
        AppDriver.waitUntil("the privacy check", () -> check.getView() != null);
        assertTrue(AppDriver.texts(check.requireView()).contains("Visible"));

        check.requireView().findViewById(R.id.edit_privacy_button).performClick();
        // The edit button opens the settings as a child of the check's own fragment manager, so
        // the settings are looked up there by tag.
        PrivacySettingsFragment settings = shown(check.getChildFragmentManager(), "PRIVACY_SETTINGS");
        // The label reads "Visible" only once the settings have loaded the current privacy, so the
        // change below starts from the loaded state.
        AppDriver.waitUntil("the privacy settings", () -> "Visible".equals(visibility(settings)));

        settings.requireView().findViewById(R.id.profile_visibility_button).performClick();
        // ShadowDialog.getLatestDialog returns the dialog opened most recently, here the list of
        // visibility options opened by the button.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_hidden_option_view).performClick();
        assertEquals("Hidden", visibility(settings));

        settings.requireView().findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the check closed", () -> main.getSupportFragmentManager().findFragmentByTag("CHECK_PRIVACY") == null);
        // The label "Hidden" is sent as the value "HIDDEN".
        assertEquals("HIDDEN", standIn.get(PRIVACY).getAsJsonObject().get("visibilityLevel").getAsString());

        // The next start reads the privacy as set: no check
        MainActivity again = (MainActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        // A filled bottom navigation menu marks the end of the start, and the absence of the check
        // is only meaningful after that.
        AppDriver.waitUntil("the bottom navigation", () -> ((BottomNavigationView) again.findViewById(R.id.bottom_navigation_view)).getMenu().size() > 0);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("CHECK_PRIVACY"));
    }

    @Test
    public void myMembershipsPrivacyShowsTheProfileToSelectedGroups() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        // The BottomNavigationView's first child is its menu view, which holds one item view per
        // tab; the last of these opens the menu.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The tab can switch before the menu has a view, so the wait needs both the type and the
        // view.
        AppDriver.waitUntil("the menu", () -> shownFragment(main) instanceof MenuFragment && shownFragment(main).getView() != null);
        shownFragment(main).requireView().findViewById(R.id.membership_view_group).performClick();
        AppDriver.waitUntil("my membership", () -> shownFragment(main) instanceof MyMembershipFragment && shownFragment(main).getView() != null);
        Fragment myMembership = shownFragment(main);

        myMembership.requireView().findViewById(R.id.edit_privacy_option_widget).performClick();
        // Here the settings are a child of my membership's fragment manager rather than of a
        // check.
        PrivacySettingsFragment settings = shown(myMembership.getChildFragmentManager(), "PRIVACY_SETTINGS");
        AppDriver.waitUntil("the privacy settings", () -> "Visible".equals(visibility(settings)));

        // Visible to specified groups: none chosen yet, the groups to choose from open
        settings.requireView().findViewById(R.id.profile_visibility_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.specified_groups_option_view).performClick();
        assertEquals("Specified groups", visibility(settings));
        TextView selectedGroupNames = settings.requireView().findViewById(R.id.selected_group_names_text_view);
        // Choosing specified groups with none picked yet shows this placeholder, and the group
        // picker opens under SELECT_GROUPS as a child of the settings.
        assertEquals("No groups selected", selectedGroupNames.getText().toString());

        SelectGroupsFragment selectGroups = shown(settings.getChildFragmentManager(), "SELECT_GROUPS");
        // The groups load after the picker opens; find returns null until a row with "Mixed 1"
        // exists.
        AppDriver.waitUntil("my groups", () -> find(selectGroups.requireView(), "Mixed 1") != null);
        List<String> groups = AppDriver.texts(selectGroups.requireView());
        // The list of texts is the failure message, so a missing group shows what was listed
        // instead.
        assertTrue(groups.toString(), groups.containsAll(Arrays.asList("Board", "Mixed 1", "Volunteers")));
        find(selectGroups.requireView(), "Mixed 1").performClick();
        // The picker's right button confirms the one row chosen and hands it back to the settings.
        selectGroups.requireView().findViewById(R.id.right_button).performClick();

        settings.requireView().findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the settings saved", () -> myMembership.getChildFragmentManager().findFragmentByTag("PRIVACY_SETTINGS") == null);
        JsonObject privacy = standIn.get(PRIVACY).getAsJsonObject();
        assertEquals("SPECIFIED_GROUPS", privacy.get("visibilityLevel").getAsString());
        JsonArray groupIds = privacy.getAsJsonArray("visibilityGroupIds");
        assertEquals(1, groupIds.size());
        // Exactly one id is expected, the one the test expects for "Mixed 1", the only row
        // clicked.
        assertEquals("590000000000000000000002", groupIds.get(0).getAsString());
        // my membership reads it again when its window has the focus back, as when the sheet closes
        AppDriver.focusWindow(main);
        // The read back shows in my membership's own texts.
        AppDriver.waitUntil("my membership read back", () -> AppDriver.texts(myMembership.requireView()).contains("Visible to specified groups"));
        AppDriver.screenshot(main, "my-membership");
    }

    /**
     * Returns null while the settings have no view, so wait conditions can call this early;
     * "Visible".equals(null) is simply false and the wait goes on.
     */
    private static String visibility(PrivacySettingsFragment settings) {
        if (settings.getView() == null) {
            return null;
        }
        return ((TextView) settings.requireView().findViewById(R.id.profile_visibility_button)).getText().toString();
    }

    /**
     * Waits until the manager holds a fragment under the tag and that fragment has a view, then
     * returns it as whatever type the caller assigns. The cast is unchecked, so a wrong type only
     * fails with a ClassCastException at the caller. The one-element array lets the lambda store
     * what it found, because a lambda can only capture effectively final locals.
     */
    @SuppressWarnings("unchecked")
    private static <F extends DialogFragment> F shown(FragmentManager fragmentManager, String tag) {
        Fragment[] fragment = new Fragment[1];
        AppDriver.waitUntil(tag, () -> (fragment[0] = fragmentManager.findFragmentByTag(tag)) != null && fragment[0].getView() != null);
        return (F) fragment[0];
    }

    /**
     * Searches depth first: it returns the root when it is a SelectGroupView whose texts contain
     * the text, otherwise the first match among its children in order, and null when there is
     * none. A SelectGroupView that does not match is still searched through as a ViewGroup.
     */
    private static SelectGroupView find(View root, String text) {
        if (root instanceof SelectGroupView && AppDriver.texts(root).contains(text)) {
            return (SelectGroupView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SelectGroupView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment shownFragment(MainActivity main) {
        // The selected tab's fragment hosts its screens in its child fragment manager, and these
        // tests take the primary navigation fragment there as the screen shown.
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
