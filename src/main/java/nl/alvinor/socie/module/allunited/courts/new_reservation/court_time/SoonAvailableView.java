/*
 * Wraps a hideable bottom sheet that lists tennis court slot keys in a RecyclerView. The
 * constructor inflates the layout, gives the list its own SoonAvailableAdapter and gets the
 * BottomSheetBehavior from a child view. Callers pass slot keys and a select listener through to
 * the adapter, and set or observe the sheet through its peek height and callbacks.
 * getVisibleHeight turns a slide offset into the pixels the sheet currently covers.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class SoonAvailableView extends FrameLayout {

    private final SoonAvailableAdapter soonAvailableAdapter = new SoonAvailableAdapter();
    private final RecyclerView soonAvailableRecyclerView;
    private final BottomSheetBehavior<View> bottomSheetBehavior;

    public SoonAvailableView(Context context) {
        this(context, null);
    }

    public SoonAvailableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.soon_available_view, this);

        // Through this hook, the divider drawable is shown only between neighbouring rows of the
        // same layout type, so no divider separates rows of different types.
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                return layoutType == nextLayoutType;
            }
        };

        soonAvailableRecyclerView = findViewById(R.id.soon_available_recycler_view);
        soonAvailableRecyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        soonAvailableRecyclerView.setAdapter(soonAvailableAdapter);
        soonAvailableRecyclerView.addItemDecoration(dividerItemDecoration);

        // BottomSheetBehavior.from throws IllegalArgumentException when the view's layout params
        // carry no BottomSheetBehavior, so the layout must attach one to this child.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_behavior_view));
        bottomSheetBehavior.setHideable(true);
    }

    public void setSlotKeys(Collection<TennisCourtSlotKey> tennisCourtSlotKeys) {
        soonAvailableAdapter.setSlotKeys(tennisCourtSlotKeys);
    }

    public void setPeekHeight(int height) {
        bottomSheetBehavior.setPeekHeight(height);
    }

    public void setOnSelectListener(SoonAvailableSlotKeyView.OnSelectListener onSelectListener) {
        soonAvailableAdapter.setOnSelectListener(onSelectListener);
    }

    /**
     * Not this view it self, but the view that is visible on the bottom sheet. Can vary by size of the bottom sheet.
     *
     * @param offsetVisible ranges from [0-1].
     * @return the exact height in pixels.
     */
    public float getVisibleHeight(float offsetVisible) {
        // Interpolates linearly from the peek height at offset 0 to this view's full height at
        // offset 1. With a peek of 200 and a height of 800, an offset of 0.5 gives 200 + 600 × 0.5
        // = 500. A view that is not VISIBLE counts as 0.
        if (getVisibility() == VISIBLE) {
            return (bottomSheetBehavior.getPeekHeight()) + (getHeight() - bottomSheetBehavior.getPeekHeight()) * offsetVisible;
        }
        return 0;
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheetBehavior.addBottomSheetCallback(callback);
    }
}
