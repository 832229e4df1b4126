package nl.alvinor.socie.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableHelper {
    private DrawableHelper() {
    }

    /**
     * Sets the corner radius (in pixels) of a shape drawable; returns the (mutated) drawable to set as background.
     */
    public static Drawable setCornerRadius(Drawable drawable, float radius) {
        if (drawable == null) {
            return null;
        }

        Drawable mutatedDrawable = drawable.mutate();
        if (mutatedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mutatedDrawable).setCornerRadius(radius);
        }
        return mutatedDrawable;
    }
}
