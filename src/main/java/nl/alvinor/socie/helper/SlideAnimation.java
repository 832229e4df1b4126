/*
 * Animates a view's layout height from fromHeight to toHeight by linear interpolation. It sets the
 * layout params on each frame and requests a new layout.
 */
package nl.alvinor.socie.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideAnimation extends Animation {
    View mView;
    int mToHeight;
    int mFromHeight;

    public SlideAnimation(View view, int fromHeight, int toHeight) {
        mView = view;
        mToHeight = toHeight;
        mFromHeight = fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int height = mView.getHeight();
        // Frames are skipped once the measured height equals the target. For example, going from 0
        // to 200, halfway through the height is set to 100.
        if (height != mToHeight) {
            mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
            mView.requestLayout();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
