/*
 * Shows a Drawee image that can be zoomed and panned by touch. Touch events go to a
 * ZoomableController, which reports each transform change back through onTransformChanged, and the
 * view then redraws. Each layout hands the controller the view's size. Each draw first hands over
 * the image's laid-out bounds, then applies the controller's matrix to the canvas around the
 * normal drawing. The two RectF fields are refilled on every layout and draw rather than allocated
 * each time.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableDraweeView extends SimpleDraweeView implements ZoomableController.Listener {

    private final ZoomableController zoomableController;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // FIT_CENTER keeps the whole image inside the view at scale 1, so the image bounds the
        // controller receives start within the view bounds.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        zoomableController = new AnimatedZoomableController(context);
        // Registering the view as listener is what turns every transform change into an
        // invalidate() and so a fresh onDraw.
        zoomableController.setListener(this);
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    @Override
    public void setController(DraweeController draweeController) {
        // A new image starts without zoom (the super constructor may set one before the controller exists)
        if (zoomableController != null) {
            zoomableController.reset();
        }
        super.setController(draweeController);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are local, starting at (0,0), to match the canvas coordinates that onDraw
        // transforms, not the view's left and top in its parent.
        viewBounds.set(0, 0, getWidth(), getHeight());
        zoomableController.setViewBounds(viewBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image bounds are read again on every draw, since a newly loaded image can change
        // them after layout.
        getHierarchy().getActualImageBounds(imageBounds);
        zoomableController.setImageBounds(imageBounds);

        // save and restoreToCount keep the zoom matrix limited to the image drawing, so whatever
        // draws after it sees an unchanged canvas.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = zoomableController.onTouchEvent(event);

        // While zoomed in or pinching, the gestures belong to the image, not to the pager around it
        ViewParent parent = getParent();
        if (parent != null) {
            // For example, at scale 1 with one finger the parent may still take the gesture; a
            // second finger or any zoom above 1 stops it from intercepting.
            parent.requestDisallowInterceptTouchEvent(zoomableController.getScaleFactor() > 1 || event.getPointerCount() > 1);
        }
        return handled;
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        invalidate();
    }
}
