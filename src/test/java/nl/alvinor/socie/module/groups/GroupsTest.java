/*
 * Robolectric tests of the groups module, run against a SocieApiStandIn server that is started
 * before each test and stopped after it. openGroups logs in as the demo user, taps the fifth
 * bottom-navigation item, picks "Groups" from the menu and waits for the module's timeline.
 * openManageGroup goes on from there through the "Sunday runners" timeline to that group's manage
 * screen. The tests click through screens by their texts, then check both the screens and the JSON
 * the app sent, read from the server under COMMUNITY paths. Two tests stop the server part way
 * through, to check that a failed request leaves no loading overlay on screen.
 */
package nl.alvinor.socie.module.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupsFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.groups.manage_group.GroupNotificationSettingsFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupFragment;
import nl.alvinor.socie.module.groups.manage_group.ManageGroupMembersFragment;
import nl.alvinor.socie.module.groups.manage_group.MemberRequestsFragment;
import nl.alvinor.socie.module.groups.manage_group.OutstandingInvitesFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The groups module: my groups and the groups' timeline, discover and join, create, manage and invite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {

    /**
     * Ends in a slash, so the tests append paths such as "groups/…/memberships" directly.
     */
    private static final String COMMUNITY = "v2/app/communities/5c0000000000000000000001/";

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
        // Item index 4 is the fifth bottom-navigation entry, the one whose menu contains "Groups".
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Groups"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Groups");

        // The module counts as loaded once the seeded timeline post is shown.
        AppDriver.waitUntil("the groups", () -> AppDriver.shows(main, "Route for Sunday: 10 km along the river."));
        assertTrue(AppDriver.shows(main, "Sunday runners"));
    }

    @Test
    public void discoverGroupsJoinAnOpenOneAndAskToJoinAClosedOne() {
        MainActivity main = openGroups();
        AppDriver.clickText(main.getWindow().getDecorView(), "Discover");
        Fragment discover = AppDriver.waitForScreen(main, DiscoverGroupsFragment.class, "Book club");
        // The discover screen lists both seeded groups under "Suggested".
        assertTrue(AppDriver.texts(discover.getView()).containsAll(Arrays.asList("Suggested", "Trail runners", "Book club")));

        // itemWith narrows the click to the row of one group, so the "Join" of another row is not
        // clicked.
        AppDriver.clickText(itemWith(discover.getView(), "Trail runners"), "Join");
        AppDriver.waitUntil("the joined toast", () -> toastShows("You joined the group"));
        // Joining the open group posts a membership for the demo user's membership id.
        JsonArray memberships = standIn.get(COMMUNITY + "groups/5d1000000000000000000002/memberships").getAsJsonArray();
        assertEquals("5e0000000000000000000001", memberships.get(0).getAsJsonObject().get("membership_id").getAsString());

        AppDriver.clickText(itemWith(discover.getView(), "Book club"), "Join");
        AppDriver.waitUntil("the request toast", () -> toastShows("Your request has been submitted"));
        // The closed group gets a join request, not a membership, and exactly one request is
        // stored.
        assertEquals(1, standIn.get(COMMUNITY + "modules/5f0000000000000000000009/groups/5d1000000000000000000003/requests").getAsJsonArray().size());
        // After both actions no "Join" label is left on the screen.
        assertFalse(AppDriver.texts(discover.getView()).contains("Join"));

        // the joined group is among my groups, the module opened again, and no longer to discover
        AppDriver.openModule(main, "Groups");
        Fragment groups = AppDriver.waitForScreen(main, GroupsModuleFragment.class, "Trail runners");
        AppDriver.clickText(groups.getView(), "Discover");
        Fragment again = AppDriver.waitForScreen(main, DiscoverGroupsFragment.class, "Book club");
        // The joined group is now among my groups and no longer on offer to discover.
        assertFalse(AppDriver.texts(again.getView()).contains("Trail runners"));
    }

    @Test
    public void createAGroupWithNameAccessAndColour() throws Exception {
        MainActivity main = openGroups();
        Fragment groups = AppDriver.waitForScreen(main, GroupsModuleFragment.class, "Sunday runners");
        ((Toolbar) groups.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.create_group_menu_item, 0);
        AppDriver.waitUntil("the create sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Create group");

        // The create sheet is the dialog fragment tagged "CREATE_GROUP". Its single view is kept
        // across all its steps.
        View sheet = AppDriver.waitForDialog(main, "CREATE_GROUP");
        AppDriver.waitUntil("the name step", () -> sheet.findViewById(R.id.group_name_edit_text) != null);
        View continueButton = sheet.findViewById(R.id.continue_button);
        // Continue stays disabled until a name has been typed; setText enables it at once.
        assertFalse(continueButton.isEnabled());
        ((EditText) sheet.findViewById(R.id.group_name_edit_text)).setText("Trail walkers");
        assertTrue(continueButton.isEnabled());

        // Tapping the "Public" access opens a second sheet, where "Private" is chosen.
        AppDriver.clickText(sheet, "Public");
        AppDriver.waitUntil("the access sheet", () -> AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Private") != null);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Private");
        // Choosing "Private" leaves the group's visibility shown as "Visible", and both values are
        // asserted in the request below.
        AppDriver.waitUntil("the visibility", () -> AppDriver.texts(sheet).contains("Visible"));
        continueButton.performClick();

        AppDriver.waitUntil("the image step", () -> AppDriver.findText(sheet, "Skip") != null);
        AppDriver.clickText(sheet, "Skip");
        AppDriver.waitUntil("the colour step", () -> sheet.findViewById(R.id.color_grid_layout) != null);
        ViewGroup colours = sheet.findViewById(R.id.color_grid_layout);
        // The colours are added to the grid after the step shows, so at least three children are
        // awaited before index 2 is used.
        AppDriver.waitUntil("a colour chosen", () -> colours.getChildCount() > 2);
        // The third colour is chosen, which the sent group carries as "#FF6700".
        colours.getChildAt(2).performClick();
        AppDriver.clickText(sheet, "Create group");

        AppDriver.waitUntil("the new group", () -> standIn.get(COMMUNITY + "modules/5f0000000000000000000009/groups") != null);
        JsonObject group = standIn.get(COMMUNITY + "modules/5f0000000000000000000009/groups").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Trail walkers", group.get("name").getAsString());
        assertEquals("PRIVATE", group.get("access").getAsString());
        assertEquals("VISIBLE", group.get("visibility").getAsString());
        assertEquals("#FF6700", group.get("color").getAsString());

        // The new group opens, its creator its admin
        Fragment created = AppDriver.waitForScreen(main, GroupTimelineFragment.class, "Add a description");
        assertTrue(AppDriver.texts(created.getView()).contains("Trail walkers"));
        // the success toast closes itself on a timer, also when the user has left the app meanwhile: it is waited
        // for, so that it does not close in a later test
        AppDriver.waitUntil("the success toast", () -> created.getChildFragmentManager().getFragments().stream().anyMatch(DialogToast.class::isInstance));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping the activity stands for the user leaving the app while the toast's
        // timer runs.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        AppDriver.waitUntil("the success toast closed", () -> created.getChildFragmentManager().getFragments().stream().noneMatch(DialogToast.class::isInstance));
        // Restart, start and resume bring the activity back in the order the platform uses, before
        // the screenshot and the back press.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppDriver.screenshot(main, "group_created");
        // Going back shows the new group in the groups module.
        main.onBackPressed();
        AppDriver.waitForScreen(main, GroupsModuleFragment.class, "Trail walkers");
    }

    @Test
    public void manageAGroupAcceptARequestEditItsDetailsAndItsNotifications() throws Exception {
        MainActivity main = openGroups();
        Fragment manage = openManageGroup(main);
        List<String> texts = AppDriver.texts(manage.getView());
        // These counts are the seeded state, and they are checked before any request is accepted.
        assertTrue(texts.containsAll(Arrays.asList("1 open request", "1 outstanding invite", "2 members", "Private and visible")));

        AppDriver.clickText(manage.getView(), "Member requests");
        Fragment requests = AppDriver.waitForScreen(main, MemberRequestsFragment.class, "Bram de Vries");
        AppDriver.clickText(requests.getView(), "Accept");
        // The single request was accepted, so the list is empty.
        AppDriver.waitUntil("the request accepted", () -> AppDriver.texts(requests.getView()).contains("No results"));
        AppDriver.waitUntil("the membership", () -> standIn.get(COMMUNITY + "groups/5d1000000000000000000001/memberships") != null);
        JsonArray memberships = standIn.get(COMMUNITY + "groups/5d1000000000000000000001/memberships").getAsJsonArray();
        assertEquals("5e0000000000000000000003", memberships.get(0).getAsJsonObject().get("membership_id").getAsString());
        main.onBackPressed();

        // the accepted member counts among the members read back
        Fragment back = AppDriver.waitForScreen(main, ManageGroupFragment.class, "3 members");
        AppDriver.clickText(back.getView(), "Members");
        Fragment members = AppDriver.waitForScreen(main, ManageGroupMembersFragment.class, "Bram de Vries");
        // Skips the first text and checks the next five in order: the admins header, the demo
        // user's initials, name and crown, then "Members (3)".
        assertEquals(Arrays.asList("Admins (1)", "DU", "Demo User", main.getString(R.string.fa_crown), "Members (3)"), AppDriver.texts(members.getView()).subList(1, 6));
        main.onBackPressed();
        AppDriver.waitForScreen(main, ManageGroupFragment.class, "Name and description");
        // The manage fragment from before is still the one on screen after going back, so its view
        // is used again.
        AppDriver.clickText(back.getView(), "Name and description");
        View details = AppDriver.waitForDialog(main, "NAME_DESCRIPTION");
        EditText about = details.findViewById(R.id.description_edit_text);
        assertEquals("We run every Sunday at nine from the club house.", about.getText().toString());
        about.setText("We run every Sunday at ten.");
        // The right button saves the details and a "Saved" toast follows.
        details.findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the saved toast", () -> toastShows("Saved"));
        JsonObject patched = standIn.get(COMMUNITY + "modules/5f0000000000000000000009/groups/5d1000000000000000000001").getAsJsonObject();
        assertEquals("We run every Sunday at ten.", patched.get("about").getAsString());
        // The unchanged name is sent along with the new description.
        assertEquals("Sunday runners", patched.get("name").getAsString());

        AppDriver.clickText(back.getView(), "Notification settings");
        Fragment notifications = AppDriver.waitForScreen(main, GroupNotificationSettingsFragment.class, "Receive a notification for new posts");
        ((CompoundButton) notifications.getView().findViewById(R.id.enabled_switch)).setChecked(true);
        AppDriver.waitUntil("the group followed", () -> followsModule("5f1000000000000000000001"));
    }

    @Test
    public void archivingAGroupWithoutNetworkHidesTheLoadingOverlayAgain() {
        MainActivity main = openGroups();
        Fragment manage = openManageGroup(main);
        // The archive sheet is opened while the server still runs. The server is stopped before
        // the choice, so only the archive request fails.
        manage.getView().findViewById(R.id.archive_group_button).performClick();
        AppDriver.waitUntil("the archive sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        standIn.stop();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Archive group");
        View overlay = manage.getView().findViewById(R.id.loading_animation_view_group);
        // The overlay is visible right after the click, while the request is pending.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        AppDriver.waitUntil("the no-connection toast", () -> ShadowToast.showedToast(main.getString(R.string.common_failed_to_connect)));
        // After the failure toast, the overlay must be gone and not merely hidden.
        assertEquals("the loading overlay's visibility", View.GONE, overlay.getVisibility());
    }

    @Test
    public void notificationSettingsWithoutNetworkHideTheLoadingOverlay() {
        MainActivity main = openGroups();
        Fragment manage = openManageGroup(main);
        // The server is stopped before the notification settings open, so their first load fails.
        standIn.stop();
        AppDriver.clickText(manage.getView(), "Notification settings");
        Fragment notifications = AppDriver.waitForScreen(main, GroupNotificationSettingsFragment.class, "Receive a notification for new posts");
        AppDriver.waitUntil("the no-connection toast", () -> ShadowToast.showedToast(main.getString(R.string.common_failed_to_connect)));
        assertEquals("the loading overlay's visibility", View.GONE, notifications.getView().findViewById(R.id.loading_animation_view_group).getVisibility());
    }

    @Test
    public void myGroupsArrivingAfterTheTimelineGoAboveItsPostsWithoutHidingOne() {
        String timelinePath = COMMUNITY + "modules/5f0000000000000000000009/groups_timeline";
        // The seeded timeline gets a second post, a copy of the first with its own id and body
        // "Bring your own water.".
        JsonArray timeline = standIn.get(timelinePath).getAsJsonArray();
        JsonObject second = timeline.get(0).getAsJsonObject().deepCopy();
        second.addProperty("_id", "6c0000000000000000000099");
        second.addProperty("body", "Bring your own water.");
        timeline.add(second);
        standIn.put(timelinePath, timeline);
        MainActivity main = openGroups();
        Fragment groups = AppDriver.waitForScreen(main, GroupsModuleFragment.class, "Bring your own water.");
        RecyclerView list = groups.getView().findViewById(R.id.recycler_view);
        GroupsModuleAdapter shown = (GroupsModuleAdapter) list.getAdapter();

        // the timeline answers before the invites: its posts are shown first, then my groups come above them
        GroupsModuleAdapter adapter = new GroupsModuleAdapter();
        // Takes moments 0 and 1 from the adapter on screen.
        adapter.setMoments(Arrays.asList(shown.getMoment(0), shown.getMoment(1)));
        list.setAdapter(adapter);
        // Waiting until position 1 is bound makes sure the posts are laid out before the groups
        // arrive.
        AppDriver.waitUntil("the posts", () -> list.findViewHolderForAdapterPosition(1) != null);
        // My groups are set from the first moment's appended group, with an empty second list.
        adapter.setGroups(Collections.singletonList(shown.getMoment(0).appendedGroup), Collections.emptyList());
        AppDriver.waitUntil("my groups on top", () -> list.findViewHolderForAdapterPosition(0).itemView instanceof MyGroupsView);
        // Position 1 must now hold the first post, so the groups row was inserted above it and
        // replaced no post.
        List<String> firstPost = AppDriver.texts(list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue("the first post below my groups: " + firstPost, firstPost.contains("Route for Sunday: 10 km along the river."));
    }

    @Test
    public void declineARequestThenInviteMembersToAGroup() throws Exception {
        MainActivity main = openGroups();
        Fragment manage = openManageGroup(main);
        AppDriver.clickText(manage.getView(), "Member requests");
        Fragment requests = AppDriver.waitForScreen(main, MemberRequestsFragment.class, "Bram de Vries");
        AppDriver.clickText(requests.getView(), "Decline");
        AppDriver.waitUntil("the request declined", () -> AppDriver.texts(requests.getView()).contains("No results"));
        main.onBackPressed();
        // After the decline, the manage screen shows zero open requests.
        Fragment back = AppDriver.waitForScreen(main, ManageGroupFragment.class, "0 open requests");
        AppDriver.screenshot(main, "group_request_declined");

        AppDriver.clickText(back.getView(), "Outstanding invites");
        Fragment invites = AppDriver.waitForScreen(main, OutstandingInvitesFragment.class, "Carla Smit");
        ((Toolbar) invites.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.invite_members_menu_item, 0);

        View sheet = AppDriver.waitForDialog(main, "INVITE_MEMBERS");
        AppDriver.waitUntil("the members", () -> AppDriver.findText(sheet, "Bram de Vries") != null);
        List<String> members = AppDriver.texts(sheet);
        // Each member's status text follows the member's name in the sheet's texts.
        assertEquals("Already a member", members.get(members.indexOf("Anna Jansen") + 1));
        assertEquals("Invited", members.get(members.indexOf("Carla Smit") + 1));
        AppDriver.clickText(sheet, "Bram de Vries");
        // Picking Bram shows "1 selected" before the invite is sent.
        AppDriver.waitUntil("the selection", () -> AppDriver.texts(sheet).contains("1 selected"));
        sheet.findViewById(R.id.invite_button).performClick();

        AppDriver.waitUntil("the invited toast", () -> toastShows("The members have been invited"));
        JsonArray sent = standIn.get(COMMUNITY + "modules/5f0000000000000000000009/groups/5d1000000000000000000001/invites").getAsJsonArray();
        // The invite carries Bram's membership id as the first of "membershipIds".
        assertEquals("5e0000000000000000000003", sent.get(0).getAsJsonObject().get("membershipIds").getAsJsonArray().get(0).getAsString());
        // read again, the group lists the invited member among its outstanding invites
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
        }
        // The newly invited member joins the seeded invite, giving two.
        assertTrue(AppDriver.texts(openManageGroup(main).getView()).contains("2 outstanding invites"));
    }

    private MainActivity openGroups() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Groups"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Groups");
        // Also waits for "Discover", so the callers' later clicks on "Discover" find it.
        AppDriver.waitUntil("the groups", () -> AppDriver.shows(main, "Route for Sunday: 10 km along the river.") && AppDriver.shows(main, "Discover"));
        return main;
    }

    /** From the groups module: the group's timeline, then its manage screen (the crown of its admin). */
    private static Fragment openManageGroup(MainActivity main) {
        Fragment groups = AppDriver.waitForScreen(main, GroupsModuleFragment.class, "Sunday runners");
        AppDriver.clickText(groups.getView(), "Sunday runners");
        AppDriver.waitForScreen(main, GroupTimelineFragment.class, "Bring water for the long run.");
        // The manage button is only clicked once it is shown on the timeline.
        AppDriver.waitUntil("the manage button", () -> main.findViewById(R.id.manage_group_button).isShown());
        main.findViewById(R.id.manage_group_button).performClick();
        return AppDriver.waitForScreen(main, ManageGroupFragment.class, "Member requests");
    }

    /**
     * Climbs from the view showing the text to the row that is a direct child of a RecyclerView.
     * It returns null when the text is not found.
     */
    private static View itemWith(View root, String text) {
        View view = AppDriver.findText(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * True when any follower entry of the community has the given module_id, false when none has
     * it.
     */
    private boolean followsModule(String moduleId) {
        for (JsonElement follower : standIn.get("communities/5c0000000000000000000001/followers").getAsJsonArray()) {
            if (moduleId.equals(follower.getAsJsonObject().get("module_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the most recent toast and checks both the toast and its view for null before
     * reading their texts.
     */
    private static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && AppDriver.texts(toast.getView()).contains(text);
    }
}
