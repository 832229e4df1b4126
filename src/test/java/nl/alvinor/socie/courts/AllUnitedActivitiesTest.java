/*
 * Robolectric tests that drive the app through AppDriver against a SocieApiStandIn server and
 * check the AllUnited activities module end to end. Each test gets a freshly started server in
 * setUp, which tearDown stops. A test may seed JSON at a path before logging in as the demo user
 * and opening module "5f0000000000000000000027". It then asserts on the texts the screens show and
 * on what the app sent, read back from the server under ACTIVITIES and its "/register" paths. The
 * first test stops the server and starts it again on the same port, so it can check that paging
 * recovers after a failed load.
 */
package nl.alvinor.socie.courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Arrays;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited.activities.detail.ActivityFragment;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesFragment;
import nl.alvinor.socie.module.allunited.activities.list.ActivityView;
import nl.alvinor.socie.module.allunited.activities.trainerenterattendance.AttendanceView;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AllUnited activities: the list, an activity with the member's report of presence, and a trainer's attendance list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllUnitedActivitiesTest {

    /**
     * Relative path of the activities list. The tests use it to seed the list, and with the
     * suffixes "/register" and "/register/many" to read back what the app posted.
     */
    private static final String ACTIVITIES = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000027/allunited_activities";

    /**
     * Not final, because the first test replaces it with a server restarted on the same port;
     * tearDown then stops whichever instance is current.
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
    public void laterActivitiesLoadOnScrollingAgainAfterTheyFailedToLoad() throws Exception {
        // More activities in the first two weeks than the screen holds, and one in the two weeks after
        JsonArray activities = standIn.get(ACTIVITIES).getAsJsonArray();
        // Adds 13 copies. Days 1 to 12 fall on consecutive days after the seed day, and day 13 is
        // moved to 20 days after it. Its id gets the hex of the day, so ids run "…b1" to "…b9",
        // then "…ba" to "…bd", and each copy is distinct.
        for (int day = 1; day <= 13; day++) {
            // Copies element 1 deeply, so changing the copy's fields leaves the seeded activity
            // that is still in the array unchanged.
            JsonObject activity = activities.get(1).getAsJsonObject().deepCopy();
            activity.addProperty("id", "8100000000000000000000b" + Integer.toHexString(day));
            activity.addProperty("name", day == 13 ? "Spring tournament" : "Club evening");
            String date = SocieApiStandIn.seedDay("2026-12-10").plusDays(day == 13 ? 20 : day).toString();
            activity.addProperty("beginDate", date + "T18:00:00.000Z");
            activity.addProperty("endDate", date + "T19:30:00.000Z");
            activities.add(activity);
        }
        // Stored before logging in, so the module's very first load already sees the longer list.
        standIn.put(ACTIVITIES, activities);
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000027");
        // Waiting for "Youth training" makes sure the first page has loaded before the network
        // goes away, so only the later page can fail.
        RecyclerView list = AppDriver.waitForTop(main, ActivitiesFragment.class, "Youth training").requireView().findViewById(R.id.recycler_view);

        // Without a network the later activities fail to load
        int port = URI.create(standIn.getBaseUrl()).getPort();
        standIn.stop();
        // The scroll sits inside the polled condition, so each poll asks again for the list's last
        // row and keeps triggering the later load until the connection-failure toast has been
        // shown.
        AppDriver.waitUntil("the failed load", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ShadowToast.showedToast(main.getString(R.string.common_failed_to_connect));
        });
        // The network back (the stand-in on its port again): up to the top, and down to the end again
        standIn = SocieApiStandIn.start(port);
        // The extra activities were put on the stopped instance, so they are put again on the new
        // one.
        standIn.put(ACTIVITIES, activities);
        // Scrolling back to the top first makes the following scroll to the end a fresh scroll,
        // which is what should trigger the later page again.
        list.scrollToPosition(0);
        AppDriver.waitUntil("the later activities", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Only the day-13 activity is named "Spring tournament", so its text proves that the
            // later page arrived.
            return AppDriver.texts(list).contains("Spring tournament");
        });
    }

    @Test
    public void aMemberReportsPresenceAndATrainerHandsInTheAttendanceList() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000027");
        // Waiting for one activity and then checking another confirms that both seeded activities
        // are in the list.
        Fragment list = AppDriver.waitForTop(main, ActivitiesFragment.class, "Winter tournament");
        assertTrue(AppDriver.texts(list.getView()).contains("Youth training"));
        AppDriver.screenshot(main, "allunited_activities");

        // The activity, and the member's presence with a comment
        AppDriver.find(list.getView(), ActivityView.class, "Winter tournament").performClick();
        Fragment activity = AppDriver.waitForTop(main, ActivityFragment.class, "Winter tournament");
        // The message argument is the screen's texts, so a failure shows what the detail actually
        // displayed.
        assertTrue(AppDriver.texts(activity.getView()).toString(), AppDriver.texts(activity.getView()).contains("Court 3"));
        activity.getView().findViewById(R.id.report_presence_button).performClick();
        // The presence choice opens as a plain dialog, so it is taken from Robolectric's most
        // recent dialog rather than found by a fragment tag.
        Dialog presence = ShadowDialog.getLatestDialog();
        presence.findViewById(R.id.present_button).performClick();
        ((EditText) presence.findViewById(R.id.comment_edit_text)).setText("A bit later");
        presence.findViewById(R.id.confirm_button).performClick();
        // The register path only holds a value once the app has posted to it, so null means the
        // report has not arrived yet.
        AppDriver.waitUntil("the presence", () -> standIn.get(ACTIVITIES + "/register") != null);
        JsonObject reported = standIn.get(ACTIVITIES + "/register").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("8100000000000000000000a2", reported.get("activityId").getAsString());
        assertEquals("PRESENT", reported.get("category").getAsString());
        assertEquals("A bit later", reported.get("comment").getAsString());
        // The expected attendance id is the activity's id followed by "-1001".
        assertEquals("8100000000000000000000a2-1001", reported.get("attendanceId").getAsString());

        // The trainer's attendance list: nothing filled in is refused; one present, one absent is handed in
        main.onBackPressed();
        Fragment listAgain = AppDriver.waitForTop(main, ActivitiesFragment.class, "Youth training");
        // The row's presence button, not the row itself, opens the trainer's view of "Youth
        // training".
        AppDriver.find(listAgain.getView(), ActivityView.class, "Youth training").findViewById(R.id.presence_button).performClick();
        Fragment training = AppDriver.waitForTop(main, ActivityFragment.class, "Youth training");
        // "0 of 2" is asserted before anything is handed in, so this also pins the starting count.
        AppDriver.waitUntil("the trainer's view of the attendants", () -> AppDriver.texts(training.getView()).containsAll(
                Arrays.asList("0 of 2 attendees registered", "Enter attendance list", "Demo User", "Bram de Vries")));
        // A one-element array, because the lambda cannot assign a local variable; it carries the
        // sheet's view out of the wait.
        View[] sheet = new View[1];
        AppDriver.waitUntil("the attendance list", () -> {
            // The attendance list is a child fragment of the detail, found by its tag. Its view
            // stays null until the fragment is created, so it is looked up again on every poll.
            Fragment fragment = training.getChildFragmentManager().findFragmentByTag("EnterAttendanceListFragment");
            sheet[0] = fragment != null ? fragment.getView() : null;
            return sheet[0] != null && AppDriver.find(sheet[0], AttendanceView.class, "Bram de Vries") != null;
        });
        // Saving with no one marked must be refused with a toast and must send nothing.
        sheet[0].findViewById(R.id.save_button).performClick();
        assertTrue(AppDriver.texts(ShadowToast.getLatestToast().getView()).contains("Set the attendance of at least one participant"));

        // Demo User is marked absent and Bram de Vries present, so the hand-in below carries one
        // of each.
        AppDriver.find(sheet[0], AttendanceView.class, "Demo User").findViewById(R.id.absent_button).performClick();
        AppDriver.find(sheet[0], AttendanceView.class, "Bram de Vries").findViewById(R.id.present_button).performClick();
        sheet[0].findViewById(R.id.save_button).performClick();
        // Saving now asks for confirmation in a dialog, and its hand-in button sends the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.hand_in_button).performClick();
        AppDriver.waitUntil("the attendance list handed in", () -> standIn.get(ACTIVITIES + "/register/many") != null);
        JsonArray attendants = standIn.get(ACTIVITIES + "/register/many").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("attendants");
        assertEquals(2, attendants.size());
        // The attendants keep the list's order: Demo User first with reference "1001" and ABSENT,
        // then Bram with PRESENT.
        assertEquals("1001", attendants.get(0).getAsJsonObject().get("externalReference").getAsString());
        assertEquals("ABSENT", attendants.get(0).getAsJsonObject().get("category").getAsString());
        assertEquals("PRESENT", attendants.get(1).getAsJsonObject().get("category").getAsString());
        // No comment was typed for Bram, so the sent attendant has no comment field at all.
        assertNull(attendants.get(1).getAsJsonObject().get("comment"));
    }
}
