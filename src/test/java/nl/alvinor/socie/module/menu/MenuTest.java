/*
 * Exercises the menu tab in Robolectric, each test against its own SocieApiStandIn: the items it
 * lists and opening a module, the invite dialog and its clipboard copy, the membership card web
 * page, and the membership QR code screen with its scanner. openMenu taps the last bottom tab.
 * shownFragment then reads the primary navigation fragment of the selected tab's child fragment
 * manager to tell which screen is showing. The shown QR code is decoded from its bitmap with
 * ZXing. A scan is simulated by handing a Result straight to the scanner view's private callback,
 * found by reflection.
 */
package nl.alvinor.socie.module.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.util.List;

import nl.alvinor.socie.ActMembershipQrCodeScanner;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.MembershipQrCodeFragment;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.documents.DocumentsFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The menu: its items, invite people, the KNLTB membership card and the membership QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so each test works with a freshly started
     * instance.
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
    public void theMenuListsThePersonalItemsAndTheOtherModulesAndOpensOne() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View menu = openMenu(main);

        List<String> texts = AppDriver.texts(menu);
        // The list's text is the failure message, so a missing item shows what the menu did list.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Demo User", "My events", "Notifications", "My groups",
                "My KNLTB membership card", "Invite people", "Documents", "Media", "Members", "RKK member")));
        // the bottom tabs' modules are not listed again
        assertTrue(!texts.contains("News") && !texts.contains("Moments"));

        tapItem(menu, "Documents");
        AppDriver.waitUntil("the documents module", () -> shownFragment(main) instanceof DocumentsFragment);
        // The opened fragment must carry the Documents module's id from the community's module
        // list as its module_id argument.
        assertEquals("5f0000000000000000000005", shownFragment(main).requireArguments().getString("module_id"));
    }

    @Test
    public void invitePeopleShowsTheCommunitysLinkToCopy() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        tapItem(openMenu(main), "Invite people");

        // Read without waiting, so the invite dialog is expected to be created during the tap
        // itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("https://demo-club.example/invite/DEMO1234"));
        // The invite text only has to mention the community's name somewhere.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.contains("Demo Club")));

        dialog.findViewById(R.id.copy_button).performClick();
        // Robolectric's clipboard service holds what the copy button set; its first item must be
        // the invite link.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://demo-club.example/invite/DEMO1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void myKnltbMembershipCardShowsTheCardTheServerHands() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        tapItem(openMenu(main), "My KNLTB membership card");

        // The card is a child fragment of the menu fragment, found by its tag, so the menu
        // fragment is captured first.
        Fragment menuFragment = shownFragment(main);
        Fragment[] card = new Fragment[1];
        // Waits until the fragment exists, has a view, and its web view has loaded data, which
        // ShadowWebView records from loadDataWithBaseURL.
        AppDriver.waitUntil("the membership card", () -> (card[0] = menuFragment.getChildFragmentManager().findFragmentByTag("MY_KNLTB_MEMBERSHIP_CARD")) != null
                && card[0].getView() != null
                && shadowOf((WebView) card[0].requireView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);

        WebView webView = card[0].requireView().findViewById(R.id.web_view);
        // The loaded HTML must contain the number text given by the server's card.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Bondsnummer 12345678"));
        assertTrue(AppDriver.texts(card[0].requireView()).contains("My KNLTB membership card"));
    }

    @Test
    public void theMembershipQrCodeShowsTheOwnCodeAndScanningItChecksIt() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        openMenu(main).findViewById(R.id.qr_code_button).performClick();

        // The image is waited on as visible, because the screen fills it only after the server
        // answers.
        AppDriver.waitUntil("the own QR code", () -> shownFragment(main) instanceof MembershipQrCodeFragment
                && shownFragment(main).getView() != null
                && shownFragment(main).requireView().findViewById(R.id.qr_code_image_view).getVisibility() == View.VISIBLE);
        View qrCodeScreen = shownFragment(main).requireView();
        assertTrue(AppDriver.texts(qrCodeScreen).contains("Demo User"));
        // The code shown is the one the server handed for the membership
        Result ownCode = decode(((ImageView) qrCodeScreen.findViewById(R.id.qr_code_image_view)));
        assertEquals("DEMO-CLUB-MEMBER-1001", ownCode.getText());

        ActMembershipQrCodeScanner scanner = openScanner(main, qrCodeScreen);
        // The own decoded code is scanned back, so the check must answer valid.
        scan(scanner, ownCode);

        AppDriver.waitUntil("the check's answer", () -> scanner.findViewById(R.id.result_view).getVisibility() == View.VISIBLE);
        assertEquals(scanner.getString(R.string.membership_qr_code_valid), ((TextView) scanner.findViewById(R.id.result_text_view)).getText().toString());
        // The result icon is a glyph from string resources: the check mark for valid, the cross
        // for invalid.
        assertEquals(scanner.getString(R.string.fa_check), ((TextView) scanner.findViewById(R.id.result_icon_text_view)).getText().toString());
    }

    @Test
    public void anUnknownCodeIsNotValid() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        openMenu(main).findViewById(R.id.qr_code_button).performClick();
        AppDriver.waitUntil("the scan button", () -> shownFragment(main) instanceof MembershipQrCodeFragment
                && shownFragment(main).getView() != null
                && shownFragment(main).requireView().findViewById(R.id.scan_button).getVisibility() == View.VISIBLE);

        ActMembershipQrCodeScanner scanner = openScanner(main, shownFragment(main).requireView());
        // Only the text is set; raw bytes, result points and format are null. The value must be
        // unknown to the check.
        scan(scanner, new Result("DEMO-CLUB-MEMBER-2002", null, null, null));

        AppDriver.waitUntil("the check's answer", () -> scanner.findViewById(R.id.result_view).getVisibility() == View.VISIBLE);
        assertEquals(scanner.getString(R.string.membership_qr_code_invalid), ((TextView) scanner.findViewById(R.id.result_text_view)).getText().toString());
        AppDriver.screenshot(scanner, "qr_code_not_valid");
        assertEquals(scanner.getString(R.string.fa_times), ((TextView) scanner.findViewById(R.id.result_icon_text_view)).getText().toString());
    }

    @Test
    public void aMembershipWithoutExternalReferenceIsShownNoCode() {
        // follow returns the activity the given one started, here the log-in screen after the
        // splash screen.
        FragmentActivity start = (FragmentActivity) AppDriver.follow(AppDriver.launch(ActSplashscreen.class));
        AppDriver.enterLogIn(start, "member@socie.example", "member1234").findViewById(R.id.log_in_button).performClick();
        Activity myApps = AppDriver.follow(start);
        AppDriver.waitUntil("the memberships", () -> AppDriver.texts(myApps).contains("Mia Member"));
        AppDriver.clickText(myApps.getWindow().getDecorView(), "Mia Member");
        // Two follows lead from the memberships screen, through the activity it starts, on to
        // MainActivity.
        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.follow(myApps));
        // openMenu reads the tab views, so it waits until the bottom menu has items.
        AppDriver.waitUntil("the bottom navigation", () -> ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getMenu().size() > 0);
        openMenu(main).findViewById(R.id.qr_code_button).performClick();

        // Without an external reference the membership gets the request-failed text instead of a
        // code, and the image stays GONE.
        AppDriver.waitUntil("the answer", () -> shownFragment(main) instanceof MembershipQrCodeFragment && shownFragment(main).getView() != null
                && AppDriver.texts(shownFragment(main).requireView()).contains(main.getString(R.string.common_request_failed)));
        View qrCodeScreen = shownFragment(main).requireView();
        assertTrue(AppDriver.texts(qrCodeScreen).contains("Mia Member"));
        assertEquals(View.GONE, qrCodeScreen.findViewById(R.id.qr_code_image_view).getVisibility());
    }

    private static View openMenu(MainActivity main) {
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The tabs live in the BottomNavigationView's first child; the last tab view is the menu.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppDriver.waitUntil("the menu", () -> shownFragment(main) instanceof MenuFragment && shownFragment(main).getView() != null);
        return shownFragment(main).requireView();
    }

    private static void tapItem(View menu, String name) {
        MenuItemView item = findItem(menu, name);
        // Fails with the item's name instead of a NullPointerException on the click.
        assertTrue("No menu item " + name, item != null);
        item.performClick();
    }

    private static MenuItemView findItem(View view, String name) {
        // Depth-first in child order, the first MenuItemView whose texts contain the name; null
        // when none matches.
        if (view instanceof MenuItemView && AppDriver.texts(view).contains(name)) {
            return (MenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MenuItemView found = findItem(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment shownFragment(MainActivity main) {
        // Can return null before a fragment becomes primary; callers check its type inside waits.
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static Result decode(ImageView imageView) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The pixels come out row by row with a stride of the width, e.g. 200×200 gives 40000 ARGB
        // ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white; QRCodeReader.decode throws when it
        // finds no QR code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    private static ActMembershipQrCodeScanner openScanner(MainActivity main, View qrCodeScreen) {
        qrCodeScreen.findViewById(R.id.scan_button).performClick();
        // The scan button starts the scanner activity, which follow returns; the cast fails if any
        // other activity started.
        Activity scanner = AppDriver.follow(main);
        return (ActMembershipQrCodeScanner) scanner;
    }

    /** The camera is a device these machines lack: the scanner's callback gets the decoded code. */
    private static void scan(ActMembershipQrCodeScanner scanner, Result code) throws Exception {
        // The private field "callback" is read by reflection. It has to be set by the scanner
        // before this, or the call throws a NullPointerException.
        BarcodeView barcodeView = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_view)).getBarcodeView();
        Field callbackField = BarcodeView.class.getDeclaredField("callback");
        callbackField.setAccessible(true);
        ((BarcodeCallback) callbackField.get(barcodeView)).barcodeResult(new BarcodeResult(code, null));
    }
}
