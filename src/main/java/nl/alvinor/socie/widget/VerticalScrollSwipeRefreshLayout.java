package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that stops intercepting a gesture once it drifts sideways past the touch
 * slop, so children can scroll horizontally.
 */
public class VerticalScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    // Specifies whether the impression is that the user means horizontal scrolling
    private boolean declined;

    private float prevX;

    private final int touchSlop;

    public VerticalScrollSwipeRefreshLayout(@NonNull final Context context) {
        this(context, null);
    }

    public VerticalScrollSwipeRefreshLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Save the touched x start position
                prevX = MotionEvent.obtain(ev).getX();
                // Clean declined flag
                declined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position rather than the last move, so slow drift adds
                // up. With a slop of 16 px, 17 px of total sideways travel declines.
                final float xDiff = Math.abs(ev.getX() - prevX);

                // Decline this move if declined or x moved higher than touchslop
                // remember it for the next moves
                if (declined || xDiff > touchSlop) {
                    declined = true;
                    // Every later move of this gesture skips the refresh handling until the next
                    // ACTION_DOWN clears the flag.
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
