/*
 * Drives the donations module end to end with Robolectric. Each test logs in through AppDriver,
 * then opens the list or a single donation, fills in amounts and the cart, and goes through the
 * confirm alert and then either the IBAN dialog or the checkout activity. Results are checked on
 * screen and in the payments array that standIn holds at PAYMENTS. That array starts with one
 * seeded payment, so the first new payment is element 1. The private helpers poll through
 * AppDriver.waitUntil and pass found views or dialogs out of their lambdas through one-element
 * arrays. checkOut must run before closeCheckout, which hands the result back to MainActivity
 * using the intent that checkOut kept in checkoutIntent.
 */
package nl.alvinor.socie.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.ActCheckout;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.DetailDonationNewFragment;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DONATIONS: the donations, a donation with its amounts, the cart and its checkout with a new IBAN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonationsTest {

    /**
     * Path of the member's payments in standIn; tests compare the array's size with its single
     * seeded entry to tell whether a payment was made.
     */
    private static final String PAYMENTS = "communities/5c0000000000000000000001/memberships/5e0000000000000000000001/payments";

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
    public void aGiftInTheCartIsPaidByDirectDebitFromANewIban() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment donations = AppDriver.openModule(main, "Donations");
        AppDriver.waitUntil("the donations", () -> AppDriver.texts(donations.getView()).contains("New club house"));
        List<String> texts = AppDriver.texts(donations.getView());
        assertTrue(texts.toString(), texts.contains("Youth training camp") && texts.contains("Winter party"));

        // findCard already waits for the card to appear before it is clicked.
        findCard(donations.getView(), "New club house").performClick();
        Fragment donation = shownFragment(main, DetailDonationNewFragment.class);
        View view = donation.getView();
        // collected online (seeded amount) plus cash: 250.00 + 50.00
        AppDriver.waitUntil("the collected amount", () -> AppDriver.texts(view).contains("€300.00 collected"));
        // Amounts are entered only after btnDonate becomes enabled, a wait the test ties to the
        // balance having loaded.
        AppDriver.waitUntil("the balance", () -> view.findViewById(R.id.btnDonate).isEnabled());

        ((EditText) view.findViewById(R.id.etAmount)).setText("12");
        ((EditText) view.findViewById(R.id.etAmountCent)).setText("5");
        // Euros and cents are separate fields: "12" and "5" make €12.50 in the cart, so the single
        // cents digit counts as tens of cents, and the payment records 1250.
        view.findViewById(R.id.btnDonate).performClick();
        AppDriver.waitUntil("the cart", () -> AppDriver.texts(view).contains("Total: €12.50"));
        assertTrue(AppDriver.texts(view).contains("Your gift goes to 1 goal"));
        AppDriver.screenshot(main, "cart");

        // Confirming opens an alert whose positive button leads to the IBAN dialog, which is then
        // taken as the latest dialog that holds etIban.
        view.findViewById(R.id.tvConfirm).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Dialog ibanDialog = latestDialogWith(R.id.etIban);
        assertTrue(AppDriver.texts(ibanDialog.getWindow().getDecorView()).contains("Give €12.50"));
        ((EditText) ibanDialog.findViewById(R.id.etIban)).setText("NL91ABNA0417164300");
        ((CheckBox) ibanDialog.findViewById(R.id.cbIbanTerms)).setChecked(true);
        // The IBAN is typed and the terms box ticked before btnCharge is clicked.
        ibanDialog.findViewById(R.id.btnCharge).performClick();

        // The charge completes later; size 2 means one new payment after the seeded one, read back
        // as element 1.
        AppDriver.waitUntil("the payment", () -> standIn.get(PAYMENTS).getAsJsonArray().size() == 2);
        JsonObject payment = standIn.get(PAYMENTS).getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("SCIPIO", payment.get("paymentProvider").getAsString());
        assertEquals("NL91ABNA0417164300", payment.get("iban").getAsString());
        JsonArray gifts = payment.getAsJsonArray("donations");
        assertEquals("5d1000000000000000000001", gifts.get(0).getAsJsonObject().get("donation_id").getAsString());
        assertEquals(1250, gifts.get(0).getAsJsonObject().get("amount").getAsInt());
        AppDriver.waitUntil("the thanks", () -> dialogsShow("Thank you for your gift!"));
        // the thanks close themselves after their animation: they are waited for, so that they do not close in a later test
        AppDriver.waitUntil("the thanks closed", () -> !dialogsShow("Thank you for your gift!"));
    }

    @Test
    public void aDonationWithoutAnEndDateIsListedWithThePastOnesAndOpens() throws Exception {
        // Removes endDate from the third seeded donation and writes the list back before login, so
        // the app reads the changed list.
        String path = "communities/5c0000000000000000000001/donations";
        JsonArray list = standIn.get(path).getAsJsonArray();
        list.get(2).getAsJsonObject().remove("endDate");
        standIn.put(path, list);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment donations = AppDriver.openModule(main, "Donations");
        View card = findCard(donations.getView(), "Winter party");
        List<String> texts = AppDriver.texts(donations.getView());
        // The "Past collections" header must fall between the Youth training camp card and the
        // Winter party card, which places the donation without an end date among the past ones.
        assertTrue(texts.toString(), texts.indexOf("Past collections") > texts.indexOf("Youth training camp")
                && texts.indexOf("Past collections") < texts.indexOf("Winter party"));

        card.performClick();
        View view = shownFragment(main, DetailDonationNewFragment.class).getView();
        AppDriver.waitUntil("the closed donation", () -> AppDriver.texts(view).contains("Winter party"));
    }

    @Test
    public void aDonationOpenedByItsIdBeforeTheListWasReadShowsItsAmounts() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        // Opened as from a notification: the donations were not read yet, so the donation is fetched by its id
        assertNull(DataController.getInstance().getDonation("5d1000000000000000000001"));
        Bundle arguments = new Bundle();
        arguments.putString("module_id", "5f0000000000000000000014");
        arguments.putString("donation_id", "5d1000000000000000000001");
        NavigationHelper.navigate(main, R.id.detail_donation_fragment, arguments);

        View view = shownFragment(main, DetailDonationNewFragment.class).getView();
        AppDriver.waitUntil("the donation", () -> AppDriver.texts(view).contains("New club house"));
        // Opened by id, the screen must show the same total as when it is opened from the list.
        AppDriver.waitUntil("the collected amount", () -> AppDriver.texts(view).contains("€300.00 collected"));
        assertTrue(AppDriver.texts(view).contains("Help us build the new club house."));
        AppDriver.waitUntil("the balance", () -> view.findViewById(R.id.btnDonate).isEnabled());
    }

    @Test
    public void anInvalidIbanIsRefused() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment donations = AppDriver.openModule(main, "Donations");
        AppDriver.waitUntil("the donations", () -> AppDriver.texts(donations.getView()).contains("Youth training camp"));
        findCard(donations.getView(), "Youth training camp").performClick();
        View view = shownFragment(main, DetailDonationNewFragment.class).getView();
        AppDriver.waitUntil("the balance", () -> view.findViewById(R.id.btnDonate).isEnabled());

        view.findViewById(R.id.btnDonate).performClick();
        // Clicking with an empty amount is refused with this toast.
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.etAmount)).setText("5");
        view.findViewById(R.id.btnDonate).performClick();
        // No cart wait is needed here, because clickButton itself polls for the alert that the
        // confirm opens.
        view.findViewById(R.id.tvConfirm).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Dialog ibanDialog = latestDialogWith(R.id.etIban);
        ((EditText) ibanDialog.findViewById(R.id.etIban)).setText("NL91ABNA0417164301");
        ((CheckBox) ibanDialog.findViewById(R.id.cbIbanTerms)).setChecked(true);
        ibanDialog.findViewById(R.id.btnCharge).performClick();

        // The refused IBAN leaves the dialog open and adds no payment: the array still holds only
        // its seeded entry.
        assertEquals("Invalid IBAN", ShadowToast.getTextOfLatestToast());
        assertTrue(ibanDialog.isShowing());
        assertEquals(1, standIn.get(PAYMENTS).getAsJsonArray().size());
    }

    @Test
    public void aGiftPaidOnTheCheckoutPageIsThankedOnceThePaymentIsPaid() throws Exception {
        // Donations paid on the payment provider's page only
        JsonArray modules = standIn.get("communities/5c0000000000000000000001/modules").getAsJsonArray();
        // Only the module whose _id matches the donations module has its payment settings changed;
        // the whole array is then written back before login.
        for (JsonElement module : modules) {
            if (module.getAsJsonObject().get("_id").getAsString().equals("5f0000000000000000000014")) {
                JsonObject payment = module.getAsJsonObject().getAsJsonObject("payment");
                payment.getAsJsonObject("scipio").addProperty("isEnabled", false);
                payment.getAsJsonObject("mollie").addProperty("isEnabled", true);
            }
        }
        standIn.put("communities/5c0000000000000000000001/modules", modules);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment donations = AppDriver.openModule(main, "Donations");
        findCard(donations.getView(), "New club house").performClick();
        View view = shownFragment(main, DetailDonationNewFragment.class).getView();
        AppDriver.waitUntil("the balance", () -> view.findViewById(R.id.btnDonate).isEnabled());
        ((EditText) view.findViewById(R.id.etAmount)).setText("20");
        view.findViewById(R.id.btnDonate).performClick();
        AppDriver.waitUntil("the cart", () -> AppDriver.texts(view).contains("Total: €20.00"));

        // Left unpaid: the page closes without thanks, the gift stays in the cart
        ActCheckout checkout = checkOut(main, view, 1);
        JsonObject payment = standIn.get(PAYMENTS).getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("MOLLIE", payment.get("paymentProvider").getAsString());
        assertEquals(2000, payment.getAsJsonArray("donations").get(0).getAsJsonObject().get("amount").getAsInt());
        // The checkout's WebView must load exactly the checkoutUrl that the payment was stored
        // with.
        assertEquals(payment.get("checkoutUrl").getAsString(), shadowOf((WebView) checkout.findViewById(R.id.webView)).getLastLoadedUrl());
        closeCheckout(main, checkout);
        // Nothing marked this payment paid, so the checkout finishes with RESULT_CANCELED, no
        // thanks show, and the cart keeps its €20.00 gift.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        assertTrue(!dialogsShow("Thank you for your gift!") && AppDriver.texts(view).contains("Total: €20.00"));

        // Paid on the page: thanks
        checkout = checkOut(main, view, 2);
        JsonArray payments = standIn.get(PAYMENTS).getAsJsonArray();
        // The third payment is set to SUCCESS in standIn before closing, so the status asked for
        // on close turns out paid and the checkout finishes with RESULT_OK.
        payments.get(2).getAsJsonObject().addProperty("status", "SUCCESS");
        standIn.put(PAYMENTS, payments);
        closeCheckout(main, checkout);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        AppDriver.waitUntil("the thanks", () -> dialogsShow("Thank you for your gift!"));
        AppDriver.waitUntil("the thanks closed", () -> !dialogsShow("Thank you for your gift!"));
    }

    /**
     * Intent of the checkout last started from MainActivity; checkOut sets it and closeCheckout
     * uses it to route the result back.
     */
    private Intent checkoutIntent;

    /** Confirms the cart and follows to the payment page of the new payment, the given one of the member's payments. */
    private ActCheckout checkOut(MainActivity main, View cart, int payment) {
        cart.findViewById(R.id.tvConfirm).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // payment + 1 is the expected size of the array, counting the seeded payment.
        AppDriver.waitUntil("the payment", () -> standIn.get(PAYMENTS).getAsJsonArray().size() == payment + 1);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Robolectric records an activity started for a result without launching it, so the intent
        // is taken from MainActivity's shadow and AppDriver.show builds the checkout from it.
        AppDriver.waitUntil("the payment page", () -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        checkoutIntent = started[0].intent;
        return (ActCheckout) AppDriver.show(checkoutIntent);
    }

    /** Goes back from the payment page, which asks the payment's status before it closes, and hands its result back. */
    private void closeCheckout(MainActivity main, ActCheckout checkout) {
        checkout.onBackPressed();
        AppDriver.waitUntil("the payment page closed", checkout::isFinishing);
        // Robolectric does not deliver results between activities by itself, so the finished
        // checkout's result code and data are passed to MainActivity as the answer to
        // checkoutIntent.
        shadowOf(main).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
    }

    private static boolean dialogsShow(String text) {
        // Looks through every dialog Robolectric recorded as shown, skipping any that is no longer
        // showing, for the text anywhere in its window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static Dialog latestDialogWith(int viewId) {
        Dialog[] dialog = new Dialog[1];
        // Polls until the latest dialog is showing and holds the given view, so a dialog still
        // closing, or one of another kind, is not returned.
        AppDriver.waitUntil("a dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(viewId) != null);
        return dialog[0];
    }

    private static void clickButton(int which) {
        Dialog[] dialog = new Dialog[1];
        // Accepts only an appcompat AlertDialog; after the click it waits for the alert to close,
        // so the next step sees the dialog that follows.
        AppDriver.waitUntil("an alert", () -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof androidx.appcompat.app.AlertDialog
                && dialog[0].isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog[0]).getButton(which).performClick();
        AppDriver.waitUntil("the alert closed", () -> !dialog[0].isShowing());
    }

    private static View findCard(View root, String name) {
        View[] card = new View[1];
        // A card is a view with id cardView whose texts include the name; waiting covers lists
        // that fill in after loading.
        AppDriver.waitUntil("the card " + name, () -> (card[0] = AppDriver.find(root, view -> view.getId() == R.id.cardView && AppDriver.texts(view).contains(name))) != null);
        return card[0];
    }

    private static <F extends Fragment> F shownFragment(MainActivity main, Class<F> type) {
        Object[] shown = new Object[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> {
            // The screen shown is the last child fragment of MainActivity's selected fragment, so
            // this waits until that one is of the requested type and has a view.
            List<Fragment> fragments = main.getSelectedFragment().getChildFragmentManager().getFragments();
            Fragment last = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
            // The assignment sits last in the condition so it runs only after the other checks
            // pass; it is always non-null there, so the result stays true.
            return type.isInstance(last) && last.getView() != null && (shown[0] = last) != null;
        });
        return type.cast(shown[0]);
    }

    /** The user's path to a module of the menu: the menu tab, then the module's item. */
}
