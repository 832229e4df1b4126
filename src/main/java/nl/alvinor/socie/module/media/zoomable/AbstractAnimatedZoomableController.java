/*
 * Turns touch input into a pan and zoom transform for an image shown in a view. onTouchEvent feeds
 * the ScaleGestureDetector, whose onScale callbacks apply pinch zoom, and pans by the movement of
 * the pointers' mean position. limitTransform then keeps the scale within 1 to 4 and the image
 * over the view. Each change reaches the listener through onTransformChanged, and subclasses
 * supply the animation that zoomToPoint uses. Clamping and mapping both read the image and view
 * bounds, so those are set first.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;

public abstract class AbstractAnimatedZoomableController implements ZoomableController, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Bit flags for limitTransform, combined with OR; LIMIT_ALL is 7.
     */
    private static final int LIMIT_TRANSLATION_X = 1;
    private static final int LIMIT_TRANSLATION_Y = 2;
    private static final int LIMIT_SCALE = 4;
    private static final int LIMIT_ALL = LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y | LIMIT_SCALE;

    /**
     * Scale 1 is the unzoomed fit; one-finger panning only happens above it.
     */
    private static final float MIN_SCALE_FACTOR = 1f;
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ScaleGestureDetector scaleGestureDetector;

    private final Matrix transform = new Matrix();
    private final Matrix inverseTransform = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final RectF transformedImageBounds = new RectF();
    private final float[] matrixValues = new float[9];
    private final float[] points = new float[2];

    private Listener listener;

    /**
     * Focus of the previous touch event, which turns the next move into a pan delta.
     */
    private float lastFocusX;
    private float lastFocusY;

    protected AbstractAnimatedZoomableController(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Changes the transform to the given one over the given time, then runs onAnimationComplete.
     */
    protected abstract void setTransformAnimated(Matrix newTransform, long durationMs, @Nullable Runnable onAnimationComplete);

    protected abstract void stopAnimation();

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        // Only a real change re-clamps, so repeated layout passes with equal bounds don't notify
        // the listener.
        if (!imageBounds.equals(this.imageBounds)) {
            this.imageBounds.set(imageBounds);
            limitTransform(transform, LIMIT_ALL);
            onTransformChanged();
        }
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        // No clamp here; new view bounds take effect at the next limitTransform.
        this.viewBounds.set(viewBounds);
    }

    @Override
    public float getScaleFactor() {
        transform.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public Matrix getTransform() {
        // The live matrix itself, so a caller that changes it changes the controller's state
        // without any notification.
        return transform;
    }

    @Override
    public void reset() {
        // A running animation is stopped first, so it cannot overwrite the reset.
        stopAnimation();
        transform.reset();
        onTransformChanged();
    }

    /**
     * Zooms to the given scale so that the image point (relative to the image: 0..1) comes to lie at
     * the view point, in durationMs milliseconds.
     */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint, int limitFlags, long durationMs, @Nullable Runnable onAnimationComplete) {
        Matrix newTransform = new Matrix();
        float imageX = imageBounds.left + imagePoint.x * imageBounds.width();
        float imageY = imageBounds.top + imagePoint.y * imageBounds.height();
        // setScale replaces the matrix, so the result ignores the current transform. For example,
        // bounds 0..100 wide, imagePoint.x 0.5 and scale 2 keep x=50 fixed, and the translate then
        // moves that point to viewPoint.x.
        newTransform.setScale(scale, scale, imageX, imageY);
        newTransform.postTranslate(viewPoint.x - imageX, viewPoint.y - imageY);
        // Clamped before animating, so the animation ends where no correction is needed.
        limitTransform(newTransform, limitFlags);
        setTransformAnimated(newTransform, durationMs, onAnimationComplete);
    }

    /**
     * Maps a point of the view to a point relative to the image (0..1 within the image).
     */
    public PointF mapViewToImage(PointF viewPoint) {
        points[0] = viewPoint.x;
        points[1] = viewPoint.y;
        transform.invert(inverseTransform);
        inverseTransform.mapPoints(points);
        // Zero-sized image bounds give 0 instead of dividing by zero.
        float x = imageBounds.width() > 0 ? (points[0] - imageBounds.left) / imageBounds.width() : 0;
        float y = imageBounds.height() > 0 ? (points[1] - imageBounds.top) / imageBounds.height() : 0;
        return new PointF(x, y);
    }

    /**
     * Sets the transform at once, for instance while an animation runs.
     */
    protected void setTransform(Matrix newTransform) {
        transform.set(newTransform);
        onTransformChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch interrupts a running animation.
        stopAnimation();
        scaleGestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        // The pointer being lifted is left out, so the focus moves to the remaining fingers at
        // once and the next move does not jump.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float focusX = count > 0 ? sumX / count : event.getX();
        float focusY = count > 0 ? sumY / count : event.getY();

        // One finger pans only when zoomed in; two or more always pan, alongside the detector's
        // scale change.
        if (action == MotionEvent.ACTION_MOVE && (count > 1 || getScaleFactor() > MIN_SCALE_FACTOR)) {
            transform.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
            limitTransform(transform, LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y);
            onTransformChanged();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the full limit runs, including scale, to settle the image.
            limitTransform(transform, LIMIT_ALL);
            onTransformChanged();
        }

        // Stored for every action, so a down or a pointer change resets the base of the next
        // delta.
        lastFocusX = focusX;
        lastFocusY = focusY;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentScale = getScaleFactor();
        // Clamped, then applied as a relative factor around the gesture focus. For example, scale
        // 3.5 and a gesture factor of 1.5 give 5.25, which is clamped to 4, so the factor is 4/3.5
        // ≈ 1.14.
        float newScale = Math.max(MIN_SCALE_FACTOR, Math.min(MAX_SCALE_FACTOR, currentScale * detector.getScaleFactor()));
        float factor = newScale / currentScale;
        transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Overwrites the float product, so the stored scale equals the clamped value exactly.
        setScaleExactly(transform, newScale);
        limitTransform(transform, LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y);
        onTransformChanged();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is what lets the detector deliver onScale calls.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The transform is kept as the gesture left it
    }

    /**
     * Keeps the scale within its range and the zoomed image over the view: centred where it is smaller
     * than the view, without an empty edge where it is larger.
     */
    private void limitTransform(Matrix matrix, int limitFlags) {
        if ((limitFlags & LIMIT_SCALE) != 0) {
            matrix.getValues(matrixValues);
            float scale = matrixValues[Matrix.MSCALE_X];
            float limitedScale = Math.max(MIN_SCALE_FACTOR, Math.min(MAX_SCALE_FACTOR, scale));
            if (limitedScale != scale) {
                float factor = limitedScale / scale;
                // Scaled around the view centre, unlike a gesture, which scales around its focus.
                matrix.postScale(factor, factor, viewBounds.centerX(), viewBounds.centerY());
                setScaleExactly(matrix, limitedScale);
            }
        }

        transformedImageBounds.set(imageBounds);
        // The image bounds as they appear on screen under this matrix.
        matrix.mapRect(transformedImageBounds);

        float dx = 0;
        float dy = 0;
        if ((limitFlags & LIMIT_TRANSLATION_X) != 0) {
            dx = getOffset(transformedImageBounds.left, transformedImageBounds.right, viewBounds.left, viewBounds.right);
        }
        if ((limitFlags & LIMIT_TRANSLATION_Y) != 0) {
            dy = getOffset(transformedImageBounds.top, transformedImageBounds.bottom, viewBounds.top, viewBounds.bottom);
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * Rounding must not leave the scale a hair above or below a limit, where it would count as zoomed.
     */
    private void setScaleExactly(Matrix matrix, float scale) {
        matrix.getValues(matrixValues);
        matrixValues[Matrix.MSCALE_X] = scale;
        matrixValues[Matrix.MSCALE_Y] = scale;
        matrix.setValues(matrixValues);
    }

    private static float getOffset(float imageStart, float imageEnd, float viewStart, float viewEnd) {
        float imageSize = imageEnd - imageStart;
        float viewSize = viewEnd - viewStart;
        // An image narrower than the view is centred: image 10..60 in view 0..100 gives 50 - 35 =
        // 15.
        if (imageSize <= viewSize) {
            return (viewStart + viewEnd) / 2 - (imageStart + imageEnd) / 2;
        }
        // A wider image loses any empty gap at its edge: image 20..220 in view 0..100 gives -20,
        // and an image covering the view on both sides gives 0.
        if (imageStart > viewStart) {
            return viewStart - imageStart;
        }
        if (imageEnd < viewEnd) {
            return viewEnd - imageEnd;
        }
        return 0;
    }

    private void onTransformChanged() {
        if (listener != null) {
            listener.onTransformChanged(transform);
        }
    }
}
