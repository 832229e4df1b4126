package nl.alvinor.socie.helper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

/**
 * This class is being used to lower the 'sensitivity' of a viewpager
 */

public class ViewPagerHelper {

    // Higher value indicates lower scroll sensitivity.
    private static final int TOUCH_SLOP_MULTIPLIER = 3;

    /**
     * @param viewpager The viewpager we want to lower its scroll sensitivity.
     */
    public static void lowerSwipeSensitivity(ViewPager2 viewpager) {
        // Depends on the private fields mRecyclerView and mTouchSlop. If they are missing, the
        // exception is swallowed and sensitivity is unchanged. A slop of 8 px becomes 24 px, and
        // calling this twice makes it 72 px.
        try {
            Field mRecyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            mRecyclerViewField.setAccessible(true);
            RecyclerView mRecyclerView = (RecyclerView) mRecyclerViewField.get(viewpager);

            Field mTouchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            mTouchSlopField.setAccessible(true);
            Integer touchSlop = (Integer) mTouchSlopField.get(mRecyclerView);
            if (touchSlop != null) {
                mTouchSlopField.set(mRecyclerView, touchSlop * TOUCH_SLOP_MULTIPLIER);
            }
        } catch (Exception e) {
            //Might not work in every situation
        }
    }
}
