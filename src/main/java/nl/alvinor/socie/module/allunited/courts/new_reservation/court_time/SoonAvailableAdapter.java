/*
 * List of court slots that start soon, headed by a fixed title row. Position 0 is always the
 * header, and each later position maps to the slot key one index lower, so the list always has one
 * more row than there are slots. Each slot row reports taps to the select listener held by the
 * adapter.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

public class SoonAvailableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the position decides which of these two types a row gets.
     */
    private static final int TEXT_VIEW_TYPE = 1;
    private static final int SLOT_KEY_VIEW_TYPE = 2;

    private final List<TennisCourtSlotKey> slotKeys = new ArrayList<>();
    private SoonAvailableSlotKeyView.OnSelectListener onSelectListener;

    /**
     * Copies the given slots and redraws the whole list.
     */
    public void setSlotKeys(@NonNull Collection<TennisCourtSlotKey> slotKeys) {
        this.slotKeys.clear();
        this.slotKeys.addAll(slotKeys);
        notifyDataSetChanged();
    }

    /**
     * Must be set before rows are created: the listener is handed to each slot view only once, in
     * onCreateViewHolder, so rows created earlier keep the listener they got.
     */
    public void setOnSelectListener(SoonAvailableSlotKeyView.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        switch (viewType) {
            case TEXT_VIEW_TYPE: {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing);
                TextView textView = new TextView(context);
                textView.setPadding(padding, padding, padding, 0);
                textView.setText(R.string.tennis_court_reservation_soon_available);
                textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                return new TextViewHolder(textView);
            }

            // Every type other than the header builds a slot row.
            default: {
                SoonAvailableSlotKeyView view = new SoonAvailableSlotKeyView(context);
                view.setOnSelectListener(onSelectListener);
                return new SlotKeyViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind.
        if (holder instanceof SlotKeyViewHolder) {
            SlotKeyViewHolder slotKeyHolder = (SlotKeyViewHolder) holder;
            // Minus one skips the header: with three slots there are four rows, and row 2 shows
            // the slot at index 1.
            TennisCourtSlotKey slotKey = slotKeys.get(position - 1);

            slotKeyHolder.slotKeyView.setSlotKey(slotKey);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still shows the header on its own.
        return slotKeys.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TEXT_VIEW_TYPE;
        } else {
            return SLOT_KEY_VIEW_TYPE;
        }
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {

        private TextViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }

    private static final class SlotKeyViewHolder extends RecyclerView.ViewHolder {

        private final SoonAvailableSlotKeyView slotKeyView;

        private SlotKeyViewHolder(@NonNull SoonAvailableSlotKeyView itemView) {
            super(itemView);

            this.slotKeyView = itemView;
        }
    }
}
