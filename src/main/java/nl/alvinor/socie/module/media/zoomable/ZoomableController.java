package nl.alvinor.socie.module.media.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {

    /**
     * Is told whenever the transform changes, so the view can draw again.
     */
    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    void setListener(Listener listener);

    /**
     * Bounds of the image within the view, before any zoom (view coordinates).
     */
    void setImageBounds(RectF imageBounds);

    /**
     * Bounds of the view (view coordinates).
     */
    void setViewBounds(RectF viewBounds);

    /**
     * Current zoom: 1 is the image as laid out, larger is zoomed in.
     */
    float getScaleFactor();

    /**
     * The transform to apply when drawing.
     */
    Matrix getTransform();

    /**
     * Back to the image as laid out, without zoom.
     */
    void reset();

    boolean onTouchEvent(MotionEvent event);
}
