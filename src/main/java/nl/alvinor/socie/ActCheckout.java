/*
 * Shows a payment checkout page in a WebView and reports back to the caller whether the payment
 * went through. onCreate loads the URL from the intent and starts with RESULT_CANCELED. When a
 * page other than the checkout URL finishes loading, or when the user closes the screen,
 * checkPaymentStatus asks the server for the payment, and the loader answers in
 * onMembershipPaymentResult or paymentFailed. The isClosing flag, set only by close, decides
 * whether those answers end the activity when the payment is not confirmed, while a SUCCESS status
 * sets RESULT_OK and finishes.
 */
package nl.alvinor.socie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActCheckout extends AppCompatActivity {

    /**
     * Compared ignoring case with the status from the server, so "success" counts as well.
     */
    private static final String PAYMENT_STATUS_SUCCESS = "SUCCESS";

    private String paymentId;
    private String checkoutUrl;
    private WebView webView;
    private LoadingViewHelper loadingViewHelper;
    /**
     * Set by close and never cleared, so from then on every status answer or failure ends the
     * activity instead of leaving the user on the page.
     */
    private boolean isClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // Default result, so leaving by any path other than a confirmed payment reports a
        // cancellation to the caller.
        setResult(RESULT_CANCELED);

        ToolbarHelper.init(this, getString(R.string.donations_checkout_page));

        paymentId = getIntent().getStringExtra("payment_id");
        // Kept so onPageFinished can tell the first load of the checkout page apart from pages
        // reached later.
        checkoutUrl = getIntent().getStringExtra("checkoutUrl");

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new CheckoutWebViewClient());

        // The loading view stays until the first page finishes; see onPageFinished.
        loadingViewHelper.loading();
        webView.loadUrl(checkoutUrl);

        UtilAnalytics.logScreen(this, "Checkout", "payment_id", paymentId);
    }

    /**
     * Asks the server for the payment's status; the answer comes in onMembershipPaymentResult or paymentFailed.
     */
    private void checkPaymentStatus() {
        // No request is sent without a membership, so while closing the activity must finish here,
        // or it would stay open with nothing left to end it.
        if (DataController.getInstance().getMeMembership() == null) {
            // No membership to ask the payment of
            if (isClosing) {
                finish();
            }
            return;
        }

        new VolleyFeedLoader(this, this).getMembershipPayment(paymentId);
    }

    public void onMembershipPaymentResult(Payment payment) {
        // A null payment or any other status counts as not paid: the user stays on the page unless
        // the screen is closing.
        if (payment != null && PAYMENT_STATUS_SUCCESS.equalsIgnoreCase(payment.getStatus())) {
            UtilAnalytics.logEvent(this, "Payment Completed", "payment_id", paymentId);
            setResult(RESULT_OK);
            finish();
        } else if (isClosing) {
            finish();
        }
    }

    /**
     * statusCode is not used; while closing, the failure ends the screen with the cancelled
     * result, otherwise a toast shows and the page stays.
     */
    public void paymentFailed(int statusCode) {
        if (isClosing) {
            finish();
        } else {
            Toast.makeText(this, R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void close() {
        isClosing = true;
        // Covers the page while the final check runs; onPageFinished no longer hides it once
        // isClosing is set.
        loadingViewHelper.loading();
        checkPaymentStatus();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, and only on the first page does it close and check
        // the payment.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes straight to close, skipping the WebView history.
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class CheckoutWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https URLs stay in the WebView; others go to another app, and when no
            // app can open them, returning false lets the WebView try the URL itself.
            if (!URLUtil.isNetworkUrl(url)) {
                // E.g. a link to a banking app
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (ActivityNotFoundException ignored) {
                    return false;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // While closing, the loading view stays up for the pending status check.
            if (!isClosing) {
                loadingViewHelper.hide();
            }

            // Back from the payment provider's page: see what the server knows of the payment
            if (!isClosing && url != null && !url.equals(checkoutUrl)) {
                // Example: the first load of checkoutUrl sends no request, but a redirect to any
                // other URL does, and every later page with a different URL sends another one.
                checkPaymentStatus();
            }
        }
    }
}
