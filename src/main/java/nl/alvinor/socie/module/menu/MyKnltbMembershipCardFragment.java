package nl.alvinor.socie.module.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.KnltbMembershipCardResponse;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * Bottom sheet that shows the membership card HTML in a WebView. In portrait the WebView is turned
 * sideways, so the card is always drawn in landscape.
 */
public class MyKnltbMembershipCardFragment extends AbstractBottomSheetFullScreen {
    private static final int PORTRAIT_LEFT_ORIENTATION_WEB_VIEW_ROTATION = 90;
    private static final int PORTRAIT_RIGHT_ORIENTATION_WEB_VIEW_ROTATION = 270;

    /**
     * Portrait does not say which side the device was turned from, so the side of the last
     * landscape rotation picks 270 or 90 degrees. The default false gives 90.
     */
    private boolean isLastRotationRight;
    private WebView webView;
    private View loadingAnimationView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.my_knltb_membership_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.tennis_knltb_my_membership_card);
        toolbar.setLeftVisibility(false);
        toolbar.setRightText(R.string.common_done);
        toolbar.setRightOnClickListener(v -> dismiss());
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingAnimationView.setVisibility(View.GONE);
            }
        });
        // This must be assigned before loadKnltbMembershipCard starts a load, because
        // onPageFinished hides this view.
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        Configuration configuration = getResources().getConfiguration();
        // onConfigurationChanged only fires on later changes, so the starting orientation is
        // applied here.
        updateWebViewRotation(configuration);

        loadKnltbMembershipCard();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_KNLTB_MEMBERSHIP_CARD");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateWebViewRotation(newConfig);
    }

    /**
     * Always resets the WebView to its unrotated layout first. In portrait it then swaps width and
     * height and rotates, so a stale rotation never stacks on a new one.
     */
    private void updateWebViewRotation(@NonNull Configuration configuration) {
        // Set the WebView in non-rotated state.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = 0;
        webView.setRotation(0);
        webView.setTranslationX(0);
        webView.requestLayout();

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Set the WebView in rotated state.
            webView.post(() -> {
                // Posted twice so that the size is read after the reset layout requested above has
                // been applied. That gives the unrotated width and height.
                webView.post(() -> {
                    int height = webView.getHeight();
                    int width = webView.getWidth();

                    ViewGroup.LayoutParams lp2 = webView.getLayoutParams();
                    // Swapped so that, after a quarter turn, the rotated view covers the same area
                    // as the unrotated one.
                    lp2.width = height;
                    lp2.height = width;
                    webView.setRotation(isLastRotationRight ? PORTRAIT_RIGHT_ORIENTATION_WEB_VIEW_ROTATION : PORTRAIT_LEFT_ORIENTATION_WEB_VIEW_ROTATION);
                    // Rotation pivots on the view's centre, but the wider layout starts at the
                    // left edge. Example: 1080 wide and 1800 tall becomes 1800 by 1080, with its
                    // centre at x 900. A shift of (1080 - 1800) / 2 = -360 moves it back to 540.
                    webView.setTranslationX(((float) width - height) / 2);
                    webView.requestLayout();
                });
            });
        }

        // Save last rotation to correctly rotate the WebView when the rotation has changed.
        if (getActivity() != null) {
            // This runs before the posted block, which reads the flag later. ROTATION_0 and
            // ROTATION_180 leave the flag unchanged, so portrait keeps the side of the last
            // landscape rotation.
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) {
                isLastRotationRight = true;
            } else if (rotation == Surface.ROTATION_90) {
                isLastRotationRight = false;
            }
        }
    }

    private void loadKnltbMembershipCard() {
        VolleyFeedLoader loader = new VolleyFeedLoader(new OnKnltbMembershipCardListener(), getContext());
        loader.getKnltbMembershipCard();
    }

    private class OnKnltbMembershipCardListener extends VolleyFeedLoader.SocieVolleyFeedListener<KnltbMembershipCardResponse> {
        @Override
        public void onResponse(KnltbMembershipCardResponse response) {
            // For a null response or empty HTML nothing is loaded, so onPageFinished never fires
            // and the loading animation stays visible.
            if (response != null && !TextUtils.isEmpty(response.html)) {
                webView.loadDataWithBaseURL(null, response.html, "text/html", null, null);
            }
        }
    }
}
