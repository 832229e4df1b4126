/*
 * Drives a log in that the SocieApiStandIn answers with one changed policy, then checks both
 * answers the user can give on the policy screen. setUp stores the policy in the standIn before
 * each test and tearDown stops it, so every test starts from the same server data. Each test logs
 * in on the start screen and captures the intent that screen starts. It shows that intent as
 * ActPolicyChanges, clicks one of its buttons and hands the policy screen's result back to the
 * start screen by hand through Robolectric's receiveResult. The standIn's user record then shows
 * whether the acceptance reached the server.
 */
package nl.alvinor.socie.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActPolicyChanges;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A changed policy the user has not accepted yet: the server answers the log in with it (426), the app shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolicyChangesTest {

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
        // The policy's title, description, link text and button labels are the strings the accept
        // test later expects to find on the policy screen.
        JsonObject policy = new JsonObject();
        policy.addProperty("type", "TERMS_2026");
        policy.addProperty("title", "New terms of use");
        policy.addProperty("fromDate", "2026-12-01T00:00:00.000Z");
        policy.addProperty("description", "We changed how long photos are kept.");
        policy.addProperty("url", "https://socie.example/terms");
        policy.addProperty("urlText", "Read the terms");
        policy.addProperty("acceptButton", "I agree");
        policy.addProperty("declineButton", "I do not agree");
        JsonArray policies = new JsonArray();
        policies.add(policy);
        // A one-element array, so the app has exactly one policy to offer and the accept test can
        // expect its type at index 0 of acceptedPolicies.
        standIn.put("policies", policies);
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the standIn is always stopped
        // before the next setUp starts a new one.
        standIn.stop();
    }

    @Test
    public void acceptingTheChangedPolicyLogsIn() throws Exception {
        FragmentActivity start = logInWithTheDemoUser();
        // The start screen starts the policy screen itself; under Robolectric that start is only
        // recorded, so the test takes the intent and shows it.
        Intent policyIntent = startedIntent(start);
        Activity policyChanges = AppDriver.show(policyIntent);
        assertTrue(policyChanges instanceof ActPolicyChanges);
        List<String> texts = AppDriver.texts(policyChanges);
        // containsAll ignores order and extra texts, so the screen may show more than these five
        // strings; on failure the message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("New terms of use", "We changed how long photos are kept.",
                "Read the terms", "I agree", "I do not agree")));
        AppDriver.screenshot(policyChanges, "policy_changes");

        // Accepting must finish the policy screen; its result code and intent are then passed to
        // the start screen, as the platform would on return.
        policyChanges.findViewById(R.id.btnAccept).performClick();
        assertTrue(policyChanges.isFinishing());
        shadowOf(start).receiveResult(policyIntent, shadowOf(policyChanges).getResultCode(), shadowOf(policyChanges).getResultIntent());

        // After an accepted policy the start screen moves on to the splash screen, which in turn
        // leads to MainActivity, so the log in completes.
        Activity splash = AppDriver.follow(start);
        assertTrue(splash instanceof ActSplashscreen);
        assertTrue(AppDriver.follow(splash) instanceof MainActivity);
        // The standIn records the accepted type on the user; the decline test expects this array
        // to be empty, so the accepted type is its only entry here.
        assertEquals("TERMS_2026", demoUser().getAsJsonArray("acceptedPolicies").get(0).getAsString());
    }

    @Test
    public void decliningTheChangedPolicyLogsOff() {
        FragmentActivity start = logInWithTheDemoUser();
        Intent policyIntent = startedIntent(start);
        Activity policyChanges = AppDriver.show(policyIntent);
        // Unlike the accept test, isFinishing is not checked here; whatever result the screen has
        // set is handed back in the same way.
        policyChanges.findViewById(R.id.btnDecline).performClick();
        shadowOf(start).receiveResult(policyIntent, shadowOf(policyChanges).getResultCode(), shadowOf(policyChanges).getResultIntent());

        // A declined policy leaves the user on StartActivity, logged off, and nothing is added to
        // acceptedPolicies.
        assertTrue(AppDriver.follow(start) instanceof StartActivity);
        assertEquals(0, demoUser().getAsJsonArray("acceptedPolicies").size());
    }

    private FragmentActivity logInWithTheDemoUser() {
        // Follows the splash screen to the start screen, fills in the demo account and submits;
        // waiting for the policy screen is left to the caller.
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        View sheet = AppDriver.enterLogIn(start, AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        sheet.findViewById(R.id.log_in_button).performClick();
        return start;
    }

    private static Intent startedIntent(Activity from) {
        Intent[] started = new Intent[1];
        // Polls until the given activity has started another one; the array lets the lambda keep
        // the intent, because getNextStartedActivity removes each intent it returns.
        AppDriver.waitUntil("the policy changes", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private JsonObject demoUser() {
        // The user record the standIn keeps at this path; both tests read its acceptedPolicies to
        // see what the app sent.
        return standIn.get("users/5d0000000000000000000001").getAsJsonObject();
    }
}
