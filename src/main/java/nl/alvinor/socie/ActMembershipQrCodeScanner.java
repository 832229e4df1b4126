/*
 * Scans a QR code with the camera and lets the server judge whether it is a valid membership code,
 * then shows a green check or a red cross with a message. startScanning shows the scanner and asks
 * for one decode; a decoded text goes to checkQrCode, which pauses the camera and sends the
 * request, and the loader answers in onAllunitedQrCodeCheckResult or requestFailed. A failed
 * request restarts scanning right away, while a result stays on screen until the scan-again button
 * calls startScanning. The camera is resumed only when permission is granted, both in onResume and
 * in startScanning.
 */
package nl.alvinor.socie;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedQrCodeCheck;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActMembershipQrCodeScanner extends AppCompatActivity {

    /**
     * Request code for the camera permission prompt; once the prompt closes and the activity
     * resumes, onResume starts the camera if access was granted.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 4711;

    private DecoratedBarcodeView barcodeView;
    private View resultView;
    private TextView resultIconTextView;
    private TextView resultTextView;
    private LoadingViewHelper loadingViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_qr_code_scanner);

        ToolbarHelper.init(this, getString(R.string.membership_qr_code_scan));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        resultView = findViewById(R.id.result_view);
        resultIconTextView = findViewById(R.id.result_icon_text_view);
        resultTextView = findViewById(R.id.result_text_view);
        findViewById(R.id.scan_again_button).setOnClickListener(v -> startScanning());

        barcodeView = findViewById(R.id.barcode_view);
        barcodeView.setStatusText(getString(R.string.membership_qr_code_scan_hint));

        // The request is asynchronous, so startScanning below runs before the answer and leaves
        // the camera stopped until permission exists.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }

        startScanning();

        UtilAnalytics.logScreen(this, "Membership QR Code Scanner");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera preview while the screen is in the background; onResume restarts it.
        barcodeView.pause();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides any earlier result and arms the view for one decode only; decodeSingle delivers a
     * single result, so each new scan needs another call here.
     */
    private void startScanning() {
        resultView.setVisibility(View.GONE);
        barcodeView.setVisibility(View.VISIBLE);
        barcodeView.decodeSingle(new ScanCallback());
        if (hasCameraPermission()) {
            barcodeView.resume();
        }
    }

    /**
     * Lets the server check the scanned code; the answer comes in onAllunitedQrCodeCheckResult or requestFailed.
     */
    private void checkQrCode(String qrCode) {
        // The camera stays paused while the server decides; startScanning resumes it.
        barcodeView.pause();
        loadingViewHelper.loading();

        new VolleyFeedLoader(this, this).getAllUnitedQrCodeCheck(qrCode);
    }

    public void onAllunitedQrCodeCheckResult(AllUnitedQrCodeCheck result) {
        loadingViewHelper.hide();
        barcodeView.setVisibility(View.GONE);

        // The server message wins; only a null or empty message is replaced by the local valid or
        // invalid text.
        String message = result.getMessage();
        if (result.isValid()) {
            FontAwesomeHelper.getInstance(this).setIconFa(resultIconTextView, getString(R.string.fa_check));
            resultIconTextView.setTextColor(ContextCompat.getColor(this, R.color.txtGreen));
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.membership_qr_code_valid);
            }
        } else {
            FontAwesomeHelper.getInstance(this).setIconFa(resultIconTextView, getString(R.string.fa_times));
            resultIconTextView.setTextColor(ContextCompat.getColor(this, R.color.txtRed));
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.membership_qr_code_invalid);
            }
        }
        resultTextView.setText(message);
        resultView.setVisibility(View.VISIBLE);

        UtilAnalytics.logEvent(this, "Membership QR Code Checked");
    }

    public void requestFailed() {
        loadingViewHelper.hide();
        Toast.makeText(this, R.string.common_request_failed, Toast.LENGTH_LONG).show();
        // Scanning restarts so the user can try the same code again.
        startScanning();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button acts like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class ScanCallback implements BarcodeCallback {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Only a result that carries text is sent to the server.
            if (result.getText() != null) {
                checkQrCode(result.getText());
            }
        }
    }
}
