/*
 * Drives the app through Robolectric as a user with memberships of two communities, from the
 * splash screen and log-in to the my-apps screen and on from there. The tests cover the list,
 * opening a community (one through verification), searching and joining as a guest, membership
 * requests and invite codes. Each test gets its standIn from setUp and stops it in tearDown. All
 * tests but the rotation one begin with logInToMyApps and reach later screens through footer,
 * enterInviteCode and page, which poll with AppDriver.waitUntil because screens fill in after
 * asynchronous answers.
 */
package nl.alvinor.socie.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.community_switcher.CommunitySwitcherView;
import nl.alvinor.socie.module.login.invite.BecomeMemberFragment;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;
import nl.alvinor.socie.module.login.invite.RequestSubmittedFragment;
import nl.alvinor.socie.module.login.search_apps.SearchAppsFragment;
import nl.alvinor.socie.module.login.verification.CreateCodeFragment;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * My apps, for a user with memberships of two communities: the list and opening one (one asks to verify who
 * one is first), searching apps and joining one as a guest, membership requests, and joining with an invite code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAppsTest {

    /**
     * Credentials of the user with two memberships; EMAIL is also expected on the verification
     * page.
     */
    private static final String EMAIL = "member@socie.example";
    private static final String PASSWORD = "member1234";
    /**
     * Path of the user's stored document in standIn; the guest test reads its memberships array to
     * confirm the join was stored.
     */
    private static final String USER_PATH = "users/5d00000000000000000000a1";

    /**
     * Set before each test by setUp and stopped after it by tearDown.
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
    public void myAppsListsTheMembershipsAndOpensOne() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        List<String> texts = AppDriver.texts(myApps);
        // containsAll ignores order and extra texts; the guest role label marks the membership
        // that the verification test opens.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Demo Club", "Mia Member", "Harbour Choir",
                myApps.getString(R.string.common_role_guest))));
        AppDriver.screenshot(myApps, "my_apps");

        // Opening a membership goes through the splash screen to the main activity; each follow
        // steps to the activity the previous one started.
        AppDriver.clickText(myApps.getWindow().getDecorView(), "Mia Member");
        Activity splash = AppDriver.follow(myApps);
        assertTrue(splash instanceof ActSplashscreen);
        Activity main = AppDriver.follow(splash);
        assertTrue(main instanceof MainActivity);
        // The chosen membership's id is written to the default shared preferences under
        // membership_id.
        assertEquals("5e00000000000000000000a1", PreferenceManager.getDefaultSharedPreferences(main).getString("membership_id", null));
        AppDriver.waitUntil("the Demo Club's overview", () -> AppDriver.texts(main).contains("Overview"));
    }

    @Test
    public void aCommunityThatRequiresVerificationAsksForThePasswordAndACode() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        // Clicking the guest role label opens that membership, whose community asks for
        // verification first.
        AppDriver.clickText(myApps.getWindow().getDecorView(), myApps.getString(R.string.common_role_guest));
        Activity splash = AppDriver.follow(myApps);
        // One-element array so the lambda can store what it polled; a lambda may only capture
        // effectively final locals.
        Intent[] verificationIntent = new Intent[1];
        // The splash starts verification for a result, so the intent is taken from its shadow
        // instead of followed, and the result is handed back by hand below.
        AppDriver.waitUntil("the verification", () -> (verificationIntent[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity verification = AppDriver.show(verificationIntent[0]);
        assertTrue(verification instanceof VerificationRequiredActivity);
        View root = verification.getWindow().getDecorView();
        AppDriver.waitUntil("the password page", () -> root.findViewById(R.id.password_edit_text) != null);
        // Joining the texts with | lets contains find the email inside a longer sentence.
        assertTrue(AppDriver.texts(root).toString(), String.join("|", AppDriver.texts(root)).contains(EMAIL));
        AppDriver.screenshot(verification, "verification_required");

        ((EditText) root.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        root.findViewById(R.id.continue_button).performClick();
        // After the password the next page asks for a code typed twice; both fields get the same
        // value.
        View createCode = page((FragmentActivity) verification, CreateCodeFragment.class);
        ((EditText) createCode.findViewById(R.id.code_edit_text)).setText("2468");
        ((EditText) createCode.findViewById(R.id.repeat_code_edit_text)).setText("2468");
        createCode.findViewById(R.id.continue_button).performClick();

        assertTrue(verification.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());
        // Robolectric does not pass a finished activity's result back by itself, so receiveResult
        // delivers RESULT_OK to the splash, which then moves on to main.
        shadowOf(splash).receiveResult(verificationIntent[0], Activity.RESULT_OK, null);
        Activity main = AppDriver.follow(splash);
        assertTrue(main instanceof MainActivity);
        AppDriver.waitUntil("the choir's overview", () -> AppDriver.texts(main).contains("Choir overview"));

        // The choir's bottom navigation holds the community switcher: back to the Demo Club
        findView(main.findViewById(R.id.bottom_navigation_view), CommunitySwitcherView.class).performClick();
        // The switcher shows as a dialog, so its texts are read from the latest dialog's window,
        // not the activity's.
        Dialog switcher = ShadowDialog.getLatestDialog();
        View switcherRoot = switcher.getWindow().getDecorView();
        AppDriver.waitUntil("the communities", () -> AppDriver.texts(switcherRoot).contains("Demo Club"));
        assertTrue(AppDriver.texts(switcherRoot).contains("Harbour Choir"));
        AppDriver.clickText(switcherRoot, "Demo Club");
        Activity demoClubSplash = AppDriver.follow(main);
        assertTrue(demoClubSplash instanceof ActSplashscreen);
        // Choosing the other community stores its community_id and restores the membership_id seen
        // in the first test.
        assertEquals("5c0000000000000000000001", PreferenceManager.getDefaultSharedPreferences(main).getString("community_id", null));
        assertEquals("5e00000000000000000000a1", PreferenceManager.getDefaultSharedPreferences(main).getString("membership_id", null));
    }

    @Test
    public void searchAnAppAndJoinItAsAGuest() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        // The search button sits in the list's footer, which footer scrolls into view first.
        footer(myApps).findViewById(R.id.search_for_apps_button).performClick();
        View root = page(myApps, SearchAppsFragment.class);
        ((EditText) root.findViewById(R.id.search_edit_text).findViewById(R.id.edit_text)).setText("Harbour");
        AppDriver.waitUntil("the results", () -> AppDriver.texts(root).contains("Harbour Rowing"));
        assertTrue(AppDriver.texts(root).contains("Harbour Choir"));
        // Only communities whose names match the query are listed; the user's first community is
        // not among them.
        assertTrue(!AppDriver.texts(root).contains("Demo Club"));

        AppDriver.clickText(root, "Harbour Rowing");
        // Tapping a community the user has no membership of opens a dialog offering guest sign-in.
        View guestDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String signInAsGuest = myApps.getString(R.string.user_memberships_sign_in_as_guest);
        AppDriver.waitUntil("the guest dialog", () -> AppDriver.findText(guestDialog, signInAsGuest) != null);
        AppDriver.clickText(guestDialog, signInAsGuest);
        Activity splash = AppDriver.follow(myApps);
        assertTrue(splash instanceof ActSplashscreen);
        boolean joined = false;
        // joined turns true if any stored membership has the expected community_id; |= keeps it
        // true once set.
        for (JsonElement membership : standIn.get(USER_PATH).getAsJsonObject().getAsJsonArray("memberships")) {
            joined |= "5c00000000000000000000a5".equals(membership.getAsJsonObject().get("community_id").getAsString());
        }
        assertTrue(joined);
        // The splash's preferences already hold the joined community before main opens.
        assertEquals("5c00000000000000000000a5", PreferenceManager.getDefaultSharedPreferences(splash).getString("community_id", null));
        Activity main = AppDriver.follow(splash);
        assertTrue(main instanceof MainActivity);
        AppDriver.waitUntil("the rowing club's overview", () -> AppDriver.texts(main).contains("Rowing overview"));
        AppDriver.screenshot(main, "guest_joined");
        // The joined community is listed among the user's apps
        findView(main.findViewById(R.id.bottom_navigation_view), CommunitySwitcherView.class).performClick();
        View switcherRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.waitUntil("the communities", () -> AppDriver.texts(switcherRoot).containsAll(java.util.Arrays.asList("Harbour Choir", "Harbour Rowing")));
    }

    @Test
    public void membershipRequestsListTheCommunitiesAskedToJoin() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        footer(myApps).findViewById(R.id.membership_requests_button).performClick();
        // Requests show inside the same activity, so its whole decor view is searched.
        View root = myApps.getWindow().getDecorView();
        AppDriver.waitUntil("the requests", () -> AppDriver.texts(root).contains("Riverside Tennis"));
        AppDriver.screenshot(myApps, "membership_requests");

        // The request cancelled: no longer listed
        root.findViewById(R.id.cancel_button).performClick();
        // The cancel button opens a sheet as a dialog; the wait makes sure it is showing before
        // its option is clicked.
        AppDriver.waitUntil("the cancel sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel request");
        // Both must hold: the empty-state text appears and the cancelled community is gone.
        AppDriver.waitUntil("the request gone", () -> AppDriver.texts(root).contains("You have no membership requests")
                && !AppDriver.texts(root).contains("Riverside Tennis"));
        AppDriver.screenshot(myApps, "membership_request_cancelled");
    }

    @Test
    public void joinWithAnInviteCodeSubmitsTheRequest() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        View dialogRoot = enterInviteCode(myApps, "hc2024");
        AppDriver.waitUntil("the invite", () -> AppDriver.texts(dialogRoot).contains("Hilltop Runners"));
        // The received-invite string is formatted with the community's name, so the full formatted
        // text must be present.
        assertTrue(AppDriver.texts(dialogRoot).contains(myApps.getString(R.string.user_memberships_received_invite, "Hilltop Runners")));
        dialogRoot.findViewById(R.id.become_member_button).performClick();

        // Become member shows a form page, found by its fragment class anywhere in the fragment
        // tree.
        View becomeMember = page(myApps, BecomeMemberFragment.class);
        ((EditText) becomeMember.findViewById(R.id.first_name_edit_text)).setText("Mia");
        ((EditText) becomeMember.findViewById(R.id.last_name_edit_text)).setText("Member");
        becomeMember.findViewById(R.id.become_member_button).performClick();

        View requestSubmitted = page(myApps, RequestSubmittedFragment.class);
        assertTrue(AppDriver.texts(requestSubmitted).contains(myApps.getString(R.string.groups_request_submitted)));
        // The dialog's own root is drawn, as the page sits in the invite dialog's window and not
        // in the activity's.
        screenshot(dialogRoot, "invite_request_submitted");

        // The request is listed with the membership requests
        requestSubmitted.findViewById(R.id.got_it_button).performClick();
        // The new request is listed together with the one that was already there.
        footer(myApps).findViewById(R.id.membership_requests_button).performClick();
        AppDriver.waitUntil("the requests", () -> AppDriver.texts(myApps).containsAll(java.util.Arrays.asList("Hilltop Runners", "Riverside Tennis")));
    }

    @Test
    public void rotatingMyAppsBeforeTheInviteIsReadStillShowsTheInvite() {
        // A start intent carrying invite_code in upper case; the assertion below shows it reaches
        // my apps unchanged.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("invite_code", "HC2024");
        FragmentActivity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        AppDriver.enterLogIn(start, EMAIL, PASSWORD).findViewById(R.id.log_in_button).performClick();
        Intent[] myAppsIntent = new Intent[1];
        AppDriver.waitUntil("my apps", () -> (myAppsIntent[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals("HC2024", myAppsIntent[0].getStringExtra("invite_code"));
        // the screen is rotated (made again from its saved state) before the invite has been read: the first screen's
        // answer comes in after it has gone
        Bundle state = new Bundle();
        // create through resume, then pause, saveInstanceState, stop and destroy, in the order a
        // configuration change uses; state is filled on the way.
        Robolectric.buildActivity(FullScreenFragmentActivity.class, myAppsIntent[0]).create().start().postCreate(null).resume()
                .pause().saveInstanceState(state).stop().destroy();
        // The second instance gets the same intent, so the invite_code extra is still present, and
        // is restored from state.
        FragmentActivity rotated = Robolectric.buildActivity(FullScreenFragmentActivity.class, myAppsIntent[0]).setup(state).get();
        AppDriver.waitUntil("the invite", () -> {
            // find searches nested child managers too, so the dialog is found wherever it was
            // added.
            Fragment dialog = find(rotated.getSupportFragmentManager(), InviteDialogFragment.class);
            return dialog != null && dialog.getView() != null && AppDriver.texts(dialog.getView().getRootView()).contains("Hilltop Runners");
        });
    }

    @Test
    public void anInviteCodeThatAdmitsAtOnceOpensTheCommunity() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        View dialogRoot = enterInviteCode(myApps, "row123");
        AppDriver.waitUntil("the invite", () -> AppDriver.texts(dialogRoot).contains("Harbour Rowing"));
        dialogRoot.findViewById(R.id.become_member_button).performClick();
        View becomeMember = page(myApps, BecomeMemberFragment.class);
        ((EditText) becomeMember.findViewById(R.id.first_name_edit_text)).setText("Rita");
        ((EditText) becomeMember.findViewById(R.id.last_name_edit_text)).setText("Rower");
        becomeMember.findViewById(R.id.become_member_button).performClick();

        // An invite that admits at once leads from my apps to the splash and on to main, hence two
        // follows.
        Activity main = AppDriver.follow(AppDriver.follow(myApps));
        assertTrue(main instanceof MainActivity);
        AppDriver.waitUntil("the rowing club's overview", () -> AppDriver.texts(main).contains("Rowing overview"));
        // The menu names the new membership as the form did
        AppDriver.clickText(main.findViewById(R.id.bottom_navigation_view), "Menu");
        // The first and last names typed in the form appear in the menu.
        AppDriver.waitUntil("the member's name", () -> AppDriver.texts(main).contains("Rita Rower"));
    }

    @Test
    public void anUnknownInviteCodeIsClearedWithTheServersError() throws Exception {
        FullScreenFragmentActivity myApps = logInToMyApps();
        View dialogRoot = enterInviteCode(myApps, "ZZ9999");
        // The server's error text is shown in the dialog; joining texts allows a partial match.
        AppDriver.waitUntil("the error", () -> String.join("|", AppDriver.texts(dialogRoot)).contains("Not found"));
        // After the error the code field no longer holds the typed code.
        EditText code = dialogRoot.findViewById(R.id.code_edit_text);
        assertEquals("", code.getText().toString());
    }

    /**
     * Launches the splash, follows it to the start screen, logs in and follows to my apps,
     * returning once the second community's name is listed, so the memberships have loaded.
     */
    private FullScreenFragmentActivity logInToMyApps() {
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        AppDriver.enterLogIn(start, EMAIL, PASSWORD).findViewById(R.id.log_in_button).performClick();
        Activity myApps = AppDriver.follow(start);
        assertTrue(myApps instanceof FullScreenFragmentActivity);
        AppDriver.waitUntil("the memberships", () -> AppDriver.texts(myApps).contains("Harbour Choir"));
        return (FullScreenFragmentActivity) myApps;
    }

    /** The list's footer, scrolled to. */
    private View footer(FullScreenFragmentActivity myApps) {
        RecyclerView recyclerView = myApps.findViewById(R.id.recycler_view);
        // The footer is the last row: getItemCount() - 1 is its position, and scrolling binds it.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        View[] footer = new View[1];
        AppDriver.waitUntil("the footer", () -> (footer[0] = recyclerView.findViewById(R.id.search_for_apps_button)) != null);
        // The search button's parent is returned because the other footer buttons are found under
        // it too.
        return (View) footer[0].getParent();
    }

    /**
     * Opens the invite code dialog from the footer, waits until its fragment has a view holding
     * the code field, types the code and returns the dialog window's root so later checks see the
     * whole dialog.
     */
    private View enterInviteCode(FullScreenFragmentActivity myApps, String code) {
        footer(myApps).findViewById(R.id.enter_invite_code_button).performClick();
        Fragment[] dialog = new Fragment[1];
        AppDriver.waitUntil("the invite code dialog", () -> (dialog[0] = find(myApps.getSupportFragmentManager(), InviteDialogFragment.class)) != null
                && dialog[0].getView() != null && dialog[0].getView().findViewById(R.id.code_edit_text) != null);
        // getRootView climbs from the fragment's view to the dialog window's root.
        View root = dialog[0].getView().getRootView();
        ((EditText) root.findViewById(R.id.code_edit_text)).setText(code);
        return root;
    }

    /** The view of the page (fragment) of that class, once shown. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment[] found = new Fragment[1];
        // The type's simple name labels the wait; a fragment found before its view exists is not
        // yet accepted.
        AppDriver.waitUntil(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null && found[0].getView() != null);
        return found[0].getView();
    }

    /**
     * Depth-first, pre-order: the view itself is checked, then each child in order; the first
     * match wins, null if none.
     */
    private static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first through the manager's fragments and each one's child manager; a fragment is
     * checked before its children, so an outer match wins over a nested one. Null when nothing
     * matches.
     */
    private static Fragment find(FragmentManager fragmentManager, Class<?> type) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Draws a window (a dialog's) into target/screens/NAME.png, as AppDriver.screenshot draws an activity's. */
    private static void screenshot(View root, String name) throws IOException {
        // Waits for a laid-out window, as createBitmap rejects a zero width or height.
        AppDriver.waitUntil("the window laid out", () -> root.getWidth() > 0 && !root.isLayoutRequested());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/screens when it is
        // missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
