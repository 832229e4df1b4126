/*
 * Draws a current-time marker over the grid on every frame, using a TimeIndicatorView that is
 * measured, laid out and painted onto the canvas here. Its x position maps the minute of the day
 * onto the time columns, starting at the child at index 1, and its y position is near the bottom
 * of that child.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.helper.ContextHelper;

import org.joda.time.DateTime;

public class TimeIndicatorDecoration extends RecyclerView.ItemDecoration {
    private final TimeIndicatorView timeIndicatorView;

    public TimeIndicatorDecoration(Context context) {
        timeIndicatorView = new TimeIndicatorView(context);
        timeIndicatorView.setVisibility(View.GONE);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);

        timeIndicatorView.setVisibility(View.VISIBLE);
        timeIndicatorView.measure(widthSpec, heightSpec);

        int indicatorWidth = timeIndicatorView.getMeasuredWidth();
        int indicatorHeight = timeIndicatorView.getMeasuredHeight();

        // The indicator's first child sets the drawn size, so the marker keeps its own size rather
        // than the full parent size it was measured with.
        if (timeIndicatorView.getChildCount() > 0) {
            indicatorWidth = timeIndicatorView.getChildAt(0).getMeasuredWidth();
            indicatorHeight = timeIndicatorView.getChildAt(0).getMeasuredHeight();
        }

        timeIndicatorView.layout(0, 0, indicatorWidth, indicatorHeight);

        final double positionX;
        final double positionY;

        if (parent.getChildCount() > 0) {
            // Index 1 is the visible 00:00 label when every item is attached in order, as
            // TennisCourtsLayoutManager does. Example: with 100 px columns at 14:15, minute 855
            // adds 855 * 100 / 30 = 2850 px past that label's left edge, plus half of the width
            // left over after the marker.
            View firstChild = parent.getChildAt(1);
            Rect childRect = new Rect();
            parent.getDecoratedBoundsWithMargins(firstChild, childRect);

            // Each time column spans 30 minutes
            positionX = childRect.left + ((firstChild.getWidth() - indicatorWidth) / 2D) + ((firstChild.getWidth() * DateTime.now().getMinuteOfDay()) / 30D);
            // The y position is the label's height minus the dimension ContextHelper returns for
            // 6, which puts the marker just above the label's bottom edge.
            positionY = firstChild.getHeight() - ContextHelper.getDimension(parent.getContext(), 6F);
        } else {
            positionX = 0D;
            positionY = 0D;
        }

        // Saving and restoring the canvas keeps the translation from affecting later drawing.
        canvas.save();
        canvas.translate((int) Math.ceil(positionX), (int) Math.ceil(positionY));
        timeIndicatorView.draw(canvas);
        canvas.restore();
    }
}
