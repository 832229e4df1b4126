/*
 * Base RecyclerView adapter that keeps a list of arbitrary items, with optional infinite scrolling
 * shown as a loading row at the end. The loading row is stored in the list as an Integer marker
 * that is also its view type, so it is counted, typed and given an id like any other item.
 * setItems replaces the list and decides whether to show the marker. addItems inserts a page
 * before the marker and removes the marker when the page is empty or too short.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SocieRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Used both as the marker item and as its view type; any Integer item reports its own value as
    // its view type.
    private static final int LOADING_VIEW_TYPE = 181;

    private final List<Object> items = new ArrayList<>();
    private boolean hasInfiniteScrolling;

    public SocieRecyclerViewAdapter(boolean hasInfiniteScrolling) {
        // Ids come from item hash codes, so equal items share an id.
        setHasStableIds(true);
        this.hasInfiniteScrolling = hasInfiniteScrolling;
    }

    public SocieRecyclerViewAdapter() {
        this(false);
    }

    protected void setItems(Collection<?> items) {
        setItems(items, -1);
    }

    protected void setItems(Collection<?> items, int pageSize) {
        this.items.clear();
        this.items.addAll(items);

        if (hasInfiniteScrolling) {
            // Without a page size, any non-empty list shows the loading row; with one, only a full
            // page does. Example: a page size of 20 with 20 items adds the row, while 15 items do
            // not.
            if ((pageSize == -1) ? !items.isEmpty() : items.size() == pageSize) {
                this.items.add(LOADING_VIEW_TYPE);
            }
        }

        notifyDataSetChanged();
    }

    protected void addItems(Collection<?> items) {
        addItems(items, -1);
    }

    // An empty page removes the loading row and adds nothing.
    protected void addItems(Collection<?> extraItems, int pageSize) {
        boolean isLoading = isLoadingViewVisible();

        if (extraItems.isEmpty()) {
            if (isLoading) {
                removeItem(items.size() - 1);
            }

            return;
        }

        int insertPosition = items.size();

        if (isLoading) {
            // New items go in front of the loading row so it stays last.
            insertPosition--;
        }

        items.addAll(insertPosition, extraItems);
        notifyItemRangeInserted(insertPosition, extraItems.size());

        if (isLoading) {
            if ((pageSize == -1) ? extraItems.isEmpty() : extraItems.size() < pageSize) {
                removeItem(items.size() - 1);
            }
        }
    }

    // An empty list yields a null last item, which reads as no loading row.
    private boolean isLoadingViewVisible() {
        Object lastItem = getItem(items.size() - 1);
        return Integer.valueOf(LOADING_VIEW_TYPE).equals(lastItem);
    }

    protected void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    // Also removes the loading row, since it is stored as an item.
    public void clearItems() {
        int itemCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public void setHasInfiniteScrolling(boolean hasInfiniteScrolling) {
        this.hasInfiniteScrolling = hasInfiniteScrolling;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == LOADING_VIEW_TYPE) {
            return new DefaultViewHolder(new ActivitiesLoadingView(context));
        } else {
            // All other view types get an empty holder, and onBindViewHolder binds nothing.
            return new EmptyViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof Integer) {
            return (int) item;
        }

        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Null or out-of-range items get id 0.
        return item != null ? item.hashCode() : 0;
    }

    @Nullable
    protected Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }
}
