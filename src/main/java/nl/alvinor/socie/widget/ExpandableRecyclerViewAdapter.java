/*
 * Shows at most collapsedCount items and then one extra row, a WidgetCountMore showing how many
 * items are hidden. Tapping that row sets isExpanded and redraws the full list. Subclasses fill
 * the list with setItems and read rows with getItem.
 */
package nl.alvinor.socie.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.module.members.WidgetCountMore;

/**
 * Super simple adapter that allows you to default hide some elements and show them when a button is clicked.
 */
public class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must differ from 0, the type getItemViewType returns for ordinary items.
     */
    private static final int EXPAND_BUTTON_VIEW_TYPE = 326;

    private final List<Object> items = new ArrayList<>();
    private int collapsedCount;
    /**
     * Once set by a tap, it stays true. Neither setItems nor setCollapsedCount resets it.
     */
    private boolean isExpanded;

    public ExpandableRecyclerViewAdapter(int collapsedCount) {
        this.collapsedCount = collapsedCount;
    }

    protected void setItems(Collection<?> items) {
        this.items.clear();
        this.items.addAll(items);

        // Refreshes the whole list because both the item count and the presence of the expand row
        // may change.
        notifyDataSetChanged();
    }

    protected Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Does not notify the adapter. Call setItems or a notify method afterwards so the new limit
     * shows.
     */
    protected void setCollapsedCount(int collapsedCount) {
        this.collapsedCount = collapsedCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WidgetCountMore widgetCountMore = new WidgetCountMore(parent.getContext());
        widgetCountMore.setOnClickListener(new OnExpandClickListener());

        viewHolder = new ExpandButtonViewHolder(widgetCountMore);

        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExpandButtonViewHolder) {
            // Number of hidden items. For example, 5 items with collapsedCount 3 shows "2".
            int count = items.size() - collapsedCount;
            ((ExpandButtonViewHolder) holder).view.setCount(count);
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed with overflow gives the visible items plus one button row. For example,
        // collapsedCount 3 and 5 items gives 4. Otherwise every item is shown.
        if (isExpandButtonVisible()) {
            return collapsedCount + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Show the expand button as the last item
        if (isExpandButtonVisible() && position >= collapsedCount) {
            return EXPAND_BUTTON_VIEW_TYPE;
        }

        return 0;
    }

    private boolean isExpandButtonVisible() {
        // Needs more items than the limit. With exactly collapsedCount items, all are shown and no
        // button appears.
        return !isExpanded && items.size() > collapsedCount;
    }

    private static final class ExpandButtonViewHolder extends RecyclerView.ViewHolder {

        private final WidgetCountMore view;

        private ExpandButtonViewHolder(WidgetCountMore view) {
            super(view);

            this.view = view;
        }
    }

    private class OnExpandClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isExpanded = true;
            notifyDataSetChanged();
        }
    }
}
