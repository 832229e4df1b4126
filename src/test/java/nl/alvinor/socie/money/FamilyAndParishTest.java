/*
 * Drives three modules through the UI against a SocieApiStandIn: the pregnancy calendar, which
 * turns a due date into the current week, the contraction timer, and the RKK member lookup with
 * its details and edit screens, which ends in a mail intent. Dates are computed from today with
 * Joda's LocalDate, so the expected weeks hold on any run date. Each step waits for the screen's
 * texts before it checks or clicks.
 */
package nl.alvinor.socie.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import nl.alvinor.socie.ActRkkMemberDetails;
import nl.alvinor.socie.ActRkkMemberEdit;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PREGNANCY_CALENDAR and its weeks, CONTRACTION_TIMER and RKK_MEMBER (look up, details, edit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyAndParishTest {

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
    public void thePregnancyCalendarOpensAtTheCurrentWeek() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View view = AppDriver.openModule(main, "Pregnancy calendar").getView();
        // the offered due date: 210 days from today
        String dueDate = new LocalDate().plusDays(210).toString("dd-MM-yyyy");
        assertTrue(dueDate + AppDriver.texts(view), AppDriver.texts(view).contains(dueDate));
        view.findViewById(R.id.tvConfirm).performClick();

        // 40 weeks up to the due date: 30 weeks ahead is week 11
        AppDriver.waitUntil("the weeks", () -> AppDriver.texts(view).contains("Week 11"));
        assertTrue(AppDriver.texts(view).toString(), AppDriver.texts(view).toString().contains("Week 11 of your pregnancy."));
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(19);
        AppDriver.waitUntil("week 20", () -> AppDriver.texts(view).toString().contains("Week 20 of your pregnancy."));

        // another due date, 17 weeks from today: week 24
        view.findViewById(R.id.llDueDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert is confirmed, tvDueDate opens a date picker.
        view.findViewById(R.id.tvDueDate).performClick();
        // 119 days is 17 weeks; 40 − 17 = 23 weeks have passed, so the current week is 24.
        LocalDate due = new LocalDate().plusDays(119);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0 and Joda counts them from 1, hence the − 1.
        picker.updateDate(due.getYear(), due.getMonthOfYear() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the due date", () -> AppDriver.texts(view).contains(due.toString("dd-MM-yyyy")));
        view.findViewById(R.id.tvConfirm).performClick();
        AppDriver.waitUntil("the current week", () -> AppDriver.texts(view).contains("Week 24"));
        assertTrue(AppDriver.texts(view).toString(), AppDriver.texts(view).toString().contains("Week 24 of your pregnancy."));
        AppDriver.screenshot(main, "pregnancy_calendar");
    }

    @Test
    public void theContractionTimerTimesContractions() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View view = AppDriver.openModule(main, "Contraction timer").getView();
        view.findViewById(R.id.tvStartStop).performClick();
        // Waits until a second of running time is shown, so the contraction has a length.
        AppDriver.waitUntil("the timer", () -> AppDriver.texts(view).contains("00:01"));
        AppDriver.screenshot(main, "contraction_timer");
        // Stopping the timer records one contraction in the list.
        view.findViewById(R.id.tvStartStop).performClick();

        ListView list = view.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        AppDriver.waitUntil("the contraction", () -> AppDriver.texts(list).contains("Contraction 1"));
        // Once stopped, the timer shows 00:00 again.
        assertTrue(AppDriver.texts(view).contains("00:00"));
        view.findViewById(R.id.tvReset).performClick();
        // Reset empties the list of contractions.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anRkkMemberLooksUpAndMailsChangedDetails() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View view = AppDriver.openModule(main, "RKK member").getView();
        view.findViewById(R.id.btnSubmit).performClick();
        // An empty form is refused with a toast.
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.etName)).setText("User");
        ((EditText) view.findViewById(R.id.etPostalCode)).setText("1234 AB");
        ((EditText) view.findViewById(R.id.etHouseNumber)).setText("14");
        view.findViewById(R.id.tvBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month 4 is May, so the date shows as 17-05-1980.
        picker.updateDate(1980, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the picker closed", () -> !picker.isShowing());
        assertTrue(AppDriver.texts(view).toString(), AppDriver.texts(view).contains("17-05-1980"));
        // no registration at another house number
        view.findViewById(R.id.btnSubmit).performClick();
        AppDriver.waitUntil("not found", () -> "No registration was found with these details".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) view.findViewById(R.id.etHouseNumber)).setText("12");
        view.findViewById(R.id.btnSubmit).performClick();

        Activity details = AppDriver.follow(main);
        assertTrue(details instanceof ActRkkMemberDetails);
        List<String> texts = AppDriver.texts(details);
        assertTrue(texts.toString(), texts.toString().contains("Kerkstraat 12") && texts.toString().contains("St. Martinus"));
        AppDriver.screenshot(details, "rkk_member");

        details.findViewById(R.id.tvEdit).performClick();
        Activity edit = AppDriver.follow(details);
        assertTrue(edit instanceof ActRkkMemberEdit);
        ((EditText) edit.findViewById(R.id.etStreet)).setText("Dorpsstraat");
        edit.findViewById(R.id.btnSend).performClick();
        // The send button starts a mail activity, which the shadow records.
        Intent mail = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Decoded because the mailto URI carries its text percent-encoded.
        String uri = android.net.Uri.decode(mail.getData().toString());
        // The mail goes to the community's address and carries the changed street and the member's
        // reference.
        assertTrue(uri, uri.startsWith("mailto:info@demo-club.example") && uri.contains("Dorpsstraat") && uri.contains("R1001"));
    }

    /** The user's path to a module of the menu: the menu tab, then the module's item. */
}
