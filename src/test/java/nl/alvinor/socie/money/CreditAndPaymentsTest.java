package nl.alvinor.socie.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.ChargeNewFragment;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.PaymentsNewFragment;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Credit of the donations module (BARTAB's new charge) and the member's payments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditAndPaymentsTest {

    private static final String COMMUNITY = "communities/5c0000000000000000000001/";
    private static final String PAYMENTS = COMMUNITY + "memberships/5e0000000000000000000001/payments";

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
    public void thePaymentsListTheMembersGifts() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment donations = AppDriver.openModule(main, "Donations");
        AppDriver.waitUntil("the donations", () -> AppDriver.texts(donations.getView()).contains("New club house"));
        // The payments card on the donations screen opens the payments list.
        donations.getView().findViewById(R.id.cvPayments).performClick();

        Fragment payments = shownFragment(main, PaymentsNewFragment.class);
        AppDriver.waitUntil("the payments", () -> AppDriver.texts(payments.getView()).contains("Winter party"));
        // A gift is listed as an outgoing amount with a minus sign.
        assertTrue(AppDriver.texts(payments.getView()).toString(), AppDriver.texts(payments.getView()).contains("- €10.00"));
        AppDriver.screenshot(main, "payments");
    }

    @Test
    public void aChargeAddsCreditByDirectDebit() throws Exception {
        // A community whose donations are paid from the member's credit
        JsonArray modules = standIn.get(COMMUNITY + "modules").getAsJsonArray();
        for (JsonElement module : modules) {
            // Only the module with this id gets the credit flag. The modules array is edited in
            // place and then written back whole.
            if (module.getAsJsonObject().get("_id").getAsString().equals("5f0000000000000000000014")) {
                module.getAsJsonObject().getAsJsonObject("payment").addProperty("useCredit", true);
            }
        }
        standIn.put(COMMUNITY + "modules", modules);
        standIn.put(COMMUNITY + "memberships/5e0000000000000000000001/balance", JsonParser.parseString("{\"balance\": 1500}"));

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment donations = AppDriver.openModule(main, "Donations");
        AppDriver.waitUntil("the balance", () -> AppDriver.texts(donations.getView()).contains("€15.00"));
        donations.getView().findViewById(R.id.btnCharge).performClick();

        View charge = shownFragment(main, ChargeNewFragment.class).getView();
        AppDriver.waitUntil("the credit", () -> AppDriver.texts(charge).contains("Your credit: €15.00"));
        ((EditText) charge.findViewById(R.id.etAmount)).setText("25");
        ((EditText) charge.findViewById(R.id.etIban)).setText("NL91ABNA0417164300");
        // The first click comes before the terms are accepted, so it only shows a toast.
        charge.findViewById(R.id.btnCharge).performClick();
        assertEquals("You have to agree to the terms", ShadowToast.getTextOfLatestToast());
        ((CheckBox) charge.findViewById(R.id.cbIbanTerms)).setChecked(true);
        AppDriver.screenshot(main, "charge");
        // With the terms checked, the click opens an appcompat confirmation dialog, which the next
        // lines wait for and confirm.
        charge.findViewById(R.id.btnCharge).performClick();
        Dialog[] dialog = new Dialog[1];
        AppDriver.waitUntil("the confirmation", () -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) dialog[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // One seeded payment plus the charge makes 2, and the charge is the entry at index 1.
        AppDriver.waitUntil("the charge", () -> standIn.get(PAYMENTS).getAsJsonArray().size() == 2);
        JsonObject payment = standIn.get(PAYMENTS).getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("CHARGE", payment.get("type").getAsString());
        // The entered "25" euros are sent as 2500 cents.
        assertEquals(2500, payment.get("amount").getAsInt());
        assertEquals("SCIPIO", payment.get("paymentProvider").getAsString());
        assertEquals("NL91ABNA0417164300", payment.get("iban").getAsString());
        // After the charge, the donations fragment is again the last one in the tab's fragment
        // list.
        AppDriver.waitUntil("back at the donations", () -> main.getSelectedFragment().getChildFragmentManager().getFragments()
                .get(main.getSelectedFragment().getChildFragmentManager().getFragments().size() - 1) == donations);
    }

    @Test
    public void theBarTabShowsTheBalanceAndTransactions() throws Exception {
        // The member's debtor number and GUID at the bar tab system, and the bar tab system's answer for them
        String memberships = "v2/users/5d0000000000000000000001/communities/5c0000000000000000000001/memberships";
        // Writes the debtor number and GUID into the first membership's extra fields, under their
        // field ids.
        JsonArray list = standIn.get(memberships).getAsJsonArray();
        JsonObject extraFields = list.get(0).getAsJsonObject().getAsJsonObject("extraFields");
        extraFields.addProperty("536a0c5be4b0d0bd02440cc6", 4711);
        extraFields.addProperty("536a0c81e4b0d0bd02440cc7", "{8E2F61B4-3C1D-4A57-9B0E-2D6F7A9C1E35}");
        standIn.put(memberships, list);
        // The bar tab request path: the debtor number zero-padded to six digits (4711 becomes
        // 004711) and the GUID without braces.
        standIn.put("DebtorTransactions/api/DebtorTransactions/TransAction/20/004711/8E2F61B4-3C1D-4A57-9B0E-2D6F7A9C1E35",
                JsonParser.parseString("{\"Naam\": \"Demo User\", \"Saldo\": 12.5, \"Mutations\": ["
                        + "{\"MutatieDatum\": \"2026-12-01\", \"MutatieOmschrijving\": \"Deposit\", \"MutatieBedrag\": 20.0},"
                        + "{\"MutatieDatum\": \"2026-12-05\", \"MutatieOmschrijving\": \"2 x Cola\", \"MutatieBedrag\": -7.5}]}"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("bartab_url", standIn.getBaseUrl()).commit();

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment barTab = AppDriver.openModule(main, "Bar tab");
        AppDriver.waitUntil("the transactions", () -> AppDriver.texts(barTab.getView()).contains("2 x Cola"));
        List<String> texts = AppDriver.texts(barTab.getView());
        AppDriver.screenshot(main, "bartab");
        // Saldo 12.5 shows as €12.50; the mutation 20.0 shows as "+ €20.00" and -7.5 as "- €7.50".
        assertTrue(texts.toString(), texts.contains("€12.50") && texts.contains("Deposit") && texts.contains("+ €20.00") && texts.contains("- €7.50"));
    }

    /**
     * Polls the selected tab's child fragments until the last one has the given type and a view,
     * then returns it cast to that type.
     */
    private static <F extends Fragment> F shownFragment(MainActivity main, Class<F> type) {
        Object[] shown = new Object[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> {
            List<Fragment> fragments = main.getSelectedFragment().getChildFragmentManager().getFragments();
            Fragment last = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
            // The assignment comes last, so it only runs once both checks pass; last is non-null
            // then, so it also yields true.
            return type.isInstance(last) && last.getView() != null && (shown[0] = last) != null;
        });
        return type.cast(shown[0]);
    }

    /** The user's path to a module of the menu: the menu tab, then the module's item. */
}
