/*
 * Feeds a horizontal list with two kinds of rows from one mixed list: AppendedGroup entries appear
 * as PrimaryGroupView cards, and PrimaryGroupsButton entries appear as PrimaryGroupsButtonView
 * tiles. setItems replaces the list with all groups first and any buttons after them.
 * getItemViewType picks the row kind from each entry's class, which keeps onCreateViewHolder and
 * onBindViewHolder in step.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.AppendedGroup;

public class PrimaryGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GROUP_VIEW_TYPE = 1;
    private static final int BUTTON_VIEW_TYPE = 2;

    /**
     * Holds AppendedGroup and PrimaryGroupsButton objects, and its order is the display order.
     */
    private final List<Object> items = new ArrayList<>();

    public void setGroups(Collection<AppendedGroup> groups) {
        // With no buttons, only the groups are shown.
        setItems(groups, null);
    }

    public void setItems(Collection<AppendedGroup> groups, Collection<PrimaryGroupsButton> buttons) {
        items.clear();
        // groups must not be null, because addAll throws on a null collection.
        items.addAll(groups);
        if (buttons != null) {
            items.addAll(buttons);
        }
        // Rebinds every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final RecyclerView.ViewHolder viewHolder;

        // Each row is as wide as its content and fills the list's height.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (viewType == GROUP_VIEW_TYPE) {
            viewHolder = new PrimaryGroupViewHolder(new PrimaryGroupView(context));
        } else {
            viewHolder = new PrimaryGroupsButtonViewHolder(new PrimaryGroupsButtonView(context));
        }

        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // A holder and an item of mismatched kinds are left unbound rather than cast.
        if (holder instanceof PrimaryGroupViewHolder && item instanceof AppendedGroup) {
            ((PrimaryGroupViewHolder) holder).view.setGroup((AppendedGroup) item);
        } else if (holder instanceof PrimaryGroupsButtonViewHolder && item instanceof PrimaryGroupsButton) {
            ((PrimaryGroupsButtonViewHolder) holder).view.setButton((PrimaryGroupsButton) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a group counts as a button. For example, 3 groups plus 1 button
        // give types 1, 1, 1, 2 at positions 0 to 3.
        return items.get(position) instanceof AppendedGroup ? GROUP_VIEW_TYPE : BUTTON_VIEW_TYPE;
    }

    private static final class PrimaryGroupViewHolder extends RecyclerView.ViewHolder {
        private final PrimaryGroupView view;

        private PrimaryGroupViewHolder(PrimaryGroupView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class PrimaryGroupsButtonViewHolder extends RecyclerView.ViewHolder {
        private final PrimaryGroupsButtonView view;

        private PrimaryGroupsButtonViewHolder(PrimaryGroupsButtonView view) {
            super(view);
            this.view = view;
        }
    }
}
