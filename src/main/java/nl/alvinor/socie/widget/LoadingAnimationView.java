/*
 * A Lottie view that loads a bundled loading animation and loops it from the moment it is built.
 */
package nl.alvinor.socie.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LoadingAnimationView extends LottieAnimationView {

    public LoadingAnimationView(Context context) {
        this(context, null);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Lottie resolves this path inside the app's assets.
        setAnimation("lottie/socieloading.json");

        // INFINITE repeats, so the animation runs until it is stopped or the view is removed.
        setRepeatCount(ValueAnimator.INFINITE);

        playAnimation();
    }
}
