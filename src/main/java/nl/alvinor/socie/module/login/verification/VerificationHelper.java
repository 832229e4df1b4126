package nl.alvinor.socie.module.login.verification;

import android.content.res.Configuration;
import android.view.View;

public final class VerificationHelper {
    /** Screens lower than this (in dp) keep the room for the keyboard instead of the extra image */
    private static final int EXTRA_IMAGE_MIN_SCREEN_HEIGHT_DP = 600;

    private VerificationHelper() {
    }

    public static void setExtraVerificationImageVisibility(View imageView) {
        Configuration configuration = imageView.getResources().getConfiguration();
        boolean enoughRoom = configuration.screenHeightDp >= EXTRA_IMAGE_MIN_SCREEN_HEIGHT_DP;
        imageView.setVisibility(enoughRoom ? View.VISIBLE : View.GONE);
    }
}
