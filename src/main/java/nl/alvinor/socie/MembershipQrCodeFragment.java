/*
 * Shows the signed-in member's club QR code. onViewCreated sets the toolbar title, fills in the
 * member's name, hides the image, message and scan button behind a loading view, and starts a
 * VolleyFeedLoader request with this fragment passed in. onAllunitedQrCodeResult and requestFailed
 * take the outcome of that request. Both return at once if the view is gone, and otherwise hide
 * the loading view. They then either draw the code or show a message through showMessage, so
 * onViewCreated must run before either of them.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedQrCode;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class MembershipQrCodeFragment extends Fragment {

    /**
     * Width and height in pixels of the encoded bitmap, so the code is drawn as an 800 by 800
     * square.
     */
    private static final int QR_CODE_SIZE = 800;

    private ImageView qrCodeImageView;
    private TextView messageTextView;
    private View scanButton;
    private LoadingViewHelper loadingViewHelper;

    public MembershipQrCodeFragment() {
        super(R.layout.membership_qr_code_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Community community = DataController.getInstance().getCommunity();
        // The club label is used only when the community, its QR code object and a non-empty label
        // all exist; any missing part falls back to the generic title.
        if (community != null && community.getQrCode() != null && !TextUtils.isEmpty(community.getQrCode().getLabelClub())) {
            ToolbarHelper.init(toolbar, community.getQrCode().getLabelClub());
        } else {
            ToolbarHelper.init(toolbar, getString(R.string.membership_qr_code_title));
        }

        Membership membership = DataController.getInstance().getMeMembership();
        TextView nameTextView = view.findViewById(R.id.name_text_view);
        // Without a membership the name view keeps whatever text the layout gives it.
        if (membership != null) {
            nameTextView.setText(MembershipHelper.getFullName(getContext(), membership.appendedMembership));
        }

        qrCodeImageView = view.findViewById(R.id.qr_code_image_view);
        // All three result views start hidden so nothing but the loading view shows until an
        // answer arrives.
        qrCodeImageView.setVisibility(View.GONE);
        messageTextView = view.findViewById(R.id.message_text_view);
        messageTextView.setVisibility(View.GONE);
        scanButton = view.findViewById(R.id.scan_button);
        scanButton.setVisibility(View.GONE);
        scanButton.setOnClickListener(v -> startActivity(new Intent(getContext(), ActMembershipQrCodeScanner.class)));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, null);
        // The loading state stays until one of the two result methods calls hide.
        loadingViewHelper.loading();

        new VolleyFeedLoader(this, getContext()).getAllUnitedQrCode();

        UtilAnalytics.logScreen(getContext(), "Membership QR Code");
    }

    public void onAllunitedQrCodeResult(AllUnitedQrCode result) {
        // The answer can come after the view is destroyed, when the stored views no longer belong
        // to a live screen, so it is dropped.
        if (getView() == null) {
            return;
        }

        loadingViewHelper.hide();

        // Both the showQrCode flag and a non-empty scan string are needed to draw a code;
        // otherwise the server's fail message is shown instead.
        if (result.showQrCode() && !TextUtils.isEmpty(result.getScanString())) {
            try {
                Bitmap bitmap = new BarcodeEncoder().encodeBitmap(result.getScanString(), BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
                qrCodeImageView.setImageBitmap(bitmap);
                qrCodeImageView.setVisibility(View.VISIBLE);
            } catch (WriterException e) {
                // An encoding failure is reported to Crashlytics and the user sees the generic
                // request-failed text instead of an empty image.
                FirebaseCrashlytics.getInstance().recordException(e);
                showMessage(getString(R.string.common_request_failed));
            }
        } else {
            showMessage(result.getFailMessage());
        }

        // Whether scanning is offered is decided separately from whether a code could be shown, so
        // the button can appear next to a fail message.
        scanButton.setVisibility(result.canScanQrCode ? View.VISIBLE : View.GONE);
    }

    public void requestFailed() {
        if (getView() == null) {
            return;
        }

        loadingViewHelper.hide();
        // The scan button stays hidden here because onViewCreated set it to GONE and only a
        // successful result can show it.
        showMessage(getString(R.string.common_request_failed));
    }

    private void showMessage(String message) {
        messageTextView.setText(message);
        // A null or empty message hides the view rather than leaving a blank gap.
        messageTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
