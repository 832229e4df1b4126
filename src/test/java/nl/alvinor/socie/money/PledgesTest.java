/*
 * Drives the logged-in demo user through the pledge screens under Robolectric and checks what the
 * app posts to the SocieApiStandIn that each test starts and stops. The new form is reached
 * through the pledges module's list and ActDetailPledge, filled in, submitted, then confirmed on
 * ActPledgeConfirm. The old form sits in the church pledges module and confirms on
 * ActPledgeConfirmOld. Each test checks the screens' texts, then waits until the posted pledge
 * appears under the community's path and compares its fields. The private openPledgeForm helper
 * holds the shared path to the new form and returns that screen once its heading is drawn.
 */
package nl.alvinor.socie.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActPledgeConfirmOld;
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
import org.robolectric.shadows.ShadowToast;

/** SCIPIO_PLEDGES (the new form) and CHURCH_PLEDGES (the old form): a pledge, confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PledgesTest {

    /**
     * Path prefix of the community whose pledge endpoints the tests read back from standIn; it
     * ends in a slash so endpoint names can be appended directly.
     */
    private static final String COMMUNITY = "communities/5c0000000000000000000001/";

    /**
     * A new one is started before each test and stopped after it, so each test puts its data into,
     * and reads posts from, its own instance.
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
    public void aPledgeOfTheNewFormIsConfirmed() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Activity detail = openPledgeForm(main);

        // The amount per term: monthly a twelfth, once the whole
        Spinner terms = detail.findViewById(R.id.spTerms);
        // Position 1 is the monthly term: 180 euro and 50 cent make 180.50, and a twelfth of that
        // is 15.0416..., shown rounded as €15.04.
        terms.setSelection(1);
        ((EditText) detail.findViewById(R.id.etAmountEuro)).setText("180");
        ((EditText) detail.findViewById(R.id.etAmountCent)).setText("50");
        // The per-term text follows the inputs, so the test polls until it appears rather than
        // asserting at once.
        AppDriver.waitUntil("the monthly amount", () -> AppDriver.texts(detail).contains("€15.04 per term"));
        AppDriver.screenshot(detail, "pledge_monthly");
        // Back to position 0, the single term: 150 with an empty cent field gives the whole
        // €150.00, so an empty cent field counts as zero.
        terms.setSelection(0);
        ((EditText) detail.findViewById(R.id.etAmountEuro)).setText("150");
        ((EditText) detail.findViewById(R.id.etAmountCent)).setText("");
        AppDriver.waitUntil("the amount once", () -> AppDriver.texts(detail).contains("€150.00 per term"));
        detail.findViewById(R.id.btnPledgeSubmit).performClick();

        // The confirmation is the activity started from the form, and it must be the new form's
        // ActPledgeConfirm.
        Activity confirm = AppDriver.follow(detail);
        assertTrue(confirm instanceof ActPledgeConfirm);
        List<String> texts = AppDriver.texts(confirm);
        assertTrue(texts.toString(), texts.contains("€150.00") && texts.contains("Bank transfer") && texts.contains("Once"));
        AppDriver.screenshot(confirm, "pledge_confirm");
        confirm.findViewById(R.id.btnConfirm).performClick();

        // The confirm click's post is awaited until the stored pledge has an amount, and only then
        // are its fields read.
        AppDriver.waitUntil("the pledge sent", () -> standIn.get(COMMUNITY + "pledges/pledge").getAsJsonObject().has("amount"));
        JsonObject pledge = standIn.get(COMMUNITY + "pledges/pledge").getAsJsonObject();
        // The 150.00 euro are sent in cents: 150 × 100 = 15000.
        assertEquals(15000, pledge.get("amount").getAsInt());
        assertEquals("P2027", pledge.get("pledgeId").getAsString());
        assertEquals("1001", pledge.get("externalReference").getAsString());
        assertEquals("TRANSFER", pledge.get("paymentId").getAsString());
        // The confirmation screen closes itself once the pledge has been sent.
        AppDriver.waitUntil("the confirmation closed", confirm::isFinishing);
    }

    @Test
    public void aFirstPledgeWithoutAPreviousAmountOpensTheForm() throws Exception {
        // An empty previous-pledge object stands for a first pledge. The form must then hide the
        // previous-pledge block rather than show empty values.
        standIn.put(COMMUNITY + "pledges/pledge_previous", new JsonObject());

        Activity detail = openPledgeForm(AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD));
        assertEquals(View.GONE, detail.findViewById(R.id.llPreviousPledge).getVisibility());
    }

    /** The user's path to the form of the new year's pledge: the pledges module, then its first pledge. */
    private static Activity openPledgeForm(MainActivity main) {
        Fragment pledges = AppDriver.openModule(main, "Pledges");
        // The list fills after loading, so the test waits for the 2027 pledge before tapping a
        // row.
        AppDriver.waitUntil("the pledges", () -> AppDriver.texts(pledges.getView()).contains("Church contribution 2027"));
        ListView list = pledges.getView().findViewById(R.id.listView);
        // Tapping position 0 opens the first pledge of the list as a new activity started from
        // main.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Activity detail = AppDriver.follow(main);
        assertTrue(detail instanceof ActDetailPledge);
        AppDriver.waitUntil("the pledge form", () -> AppDriver.texts(detail).contains("My pledge for 2027"));
        return detail;
    }

    @Test
    public void aChurchPledgeOfTheOldFormNeedsAValidIbanForDirectDebit() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment pledge = AppDriver.openModule(main, "Church pledges");
        View view = pledge.getView();
        // The old form shows its submit button only once it has loaded, so its visibility is the
        // readiness signal.
        AppDriver.waitUntil("the pledge form", () -> view.findViewById(R.id.btnPledgeSubmit).getVisibility() == View.VISIBLE);
        List<String> texts = AppDriver.texts(view);
        assertTrue(texts.toString(), texts.contains("Church contribution") && texts.contains("My pledge for 2027"));

        ((EditText) view.findViewById(R.id.etAmountEuro)).setText("120");
        ((Spinner) view.findViewById(R.id.spPaymentType)).setSelection(1);
        ((EditText) view.findViewById(R.id.etIban)).setText("NL91ABNA0417164301");
        // Payment type position 1 is direct debit, as the DEBIT in the post below shows. That
        // makes submit check the IBAN; this one fails the check, so only a toast appears and no
        // screen opens.
        view.findViewById(R.id.btnPledgeSubmit).performClick();
        assertEquals("Invalid IBAN", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.etIban)).setText("NL91ABNA0417164300");
        // With the corrected IBAN the submit passes validation and opens the old confirmation
        // screen.
        view.findViewById(R.id.btnPledgeSubmit).performClick();
        Activity confirm = AppDriver.follow(main);
        assertTrue(confirm instanceof ActPledgeConfirmOld);
        // The confirmation shows the IBAN in groups of four characters, while the post carries it
        // without spaces.
        assertTrue(AppDriver.texts(confirm).toString(), AppDriver.texts(confirm).contains("NL91 ABNA 0417 1643 00"));
        // Confirm stays disabled until the mandate box is ticked.
        assertTrue(!confirm.findViewById(R.id.btnConfirm).isEnabled());
        ((CheckBox) confirm.findViewById(R.id.cbMandate)).setChecked(true);
        confirm.findViewById(R.id.btnConfirm).performClick();

        // The old form posts to the community's pledge path, not to pledges/pledge as the new form
        // does.
        AppDriver.waitUntil("the pledge sent", () -> standIn.get(COMMUNITY + "pledge").getAsJsonObject().has("amount"));
        JsonObject sent = standIn.get(COMMUNITY + "pledge").getAsJsonObject();
        // 120 euro with no cents is 120 × 100 = 12000 cents.
        assertEquals(12000, sent.get("amount").getAsInt());
        assertEquals("DEBIT", sent.get("paymentType").getAsString());
        assertEquals("NL91ABNA0417164300", sent.get("iban").getAsString());
        assertEquals("F2027", sent.get("incassantId").getAsString());
    }

    /** The user's path to a module of the menu: the menu tab, then the module's item. */
}
