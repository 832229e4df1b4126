/*
 * Animates the transform by running one ValueAnimator from 0 to 1 with deceleration. Each frame
 * blends the nine matrix values linearly between start and end. Every frame is applied through
 * setTransform, so the listener sees each step.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

public class AnimatedZoomableController extends AbstractAnimatedZoomableController {

    private final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final float[] currentValues = new float[9];
    private final Matrix currentTransform = new Matrix();

    public AnimatedZoomableController(Context context) {
        super(context);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void setTransformAnimated(Matrix newTransform, long durationMs, @Nullable Runnable onAnimationComplete) {
        // This also removes the previous run's listeners, so only this run's callbacks stay
        // attached.
        stopAnimation();

        // A zero or negative duration jumps straight to the target and runs the callback at once.
        if (durationMs <= 0) {
            setTransform(newTransform);
            if (onAnimationComplete != null) {
                onAnimationComplete.run();
            }
            return;
        }

        getTransform().getValues(startValues);
        newTransform.getValues(endValues);
        // A copy, so later changes to the caller's matrix don't alter the end state.
        final Matrix endTransform = new Matrix(newTransform);

        valueAnimator.setDuration(durationMs);
        valueAnimator.addUpdateListener(animator -> {
            float fraction = (float) animator.getAnimatedValue();
            for (int i = 0; i < currentValues.length; i++) {
                // Element-wise blend: at fraction 0.5, a scale going from 1 to 3 is 2.
                currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
            }
            currentTransform.setValues(currentValues);
            setTransform(currentTransform);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also reports onAnimationEnd, so without this flag an interrupted
                // animation would jump to its end and run the callback.
                if (!cancelled) {
                    setTransform(endTransform);
                    if (onAnimationComplete != null) {
                        onAnimationComplete.run();
                    }
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void stopAnimation() {
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        // Cleared even when nothing runs, so finished animations don't leave listeners behind for
        // the next start to fire.
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.removeAllListeners();
    }
}
