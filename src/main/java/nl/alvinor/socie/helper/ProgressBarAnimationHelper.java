/*
 * Animates a ProgressBar toward a target on a fixed 0–1000 scale. The from and to values are in
 * units of progress/10, so a value of 100 fills the bar.
 */
package nl.alvinor.socie.helper;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimationHelper extends Animation {
    private ProgressBar progressBar;

    private float from;
    private float to;

    public ProgressBarAnimationHelper(ProgressBar progressBar, float to) {
        super();
        this.progressBar = progressBar;
        // For example, progress 500 gives from = 50. With to = 80, halfway through the value is
        // 65, and the bar shows 650 of 1000.
        this.from = progressBar.getProgress() / 10f;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float value = from + (to - from) * interpolatedTime;
        progressBar.setMax(1000);
        progressBar.setProgress((int) (value * 10));
        setDuration(1000);
    }
}
