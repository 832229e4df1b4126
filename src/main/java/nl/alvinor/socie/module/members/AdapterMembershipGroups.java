/*
 * Feeds a RecyclerView with one WidgetGroup row per AppendedGroup. setGroups replaces the whole
 * list, dropping null entries and any group whose _id was already seen, then triggers a full
 * redraw. onCreateViewHolder builds a full-width row, and onBindViewHolder hands the group at that
 * position to the row's widget.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import nl.alvinor.socie.model.AppendedGroup;

public class AdapterMembershipGroups extends RecyclerView.Adapter<AdapterMembershipGroups.WidgetGroupViewHolder> {

    /**
     * Backing list owned by the adapter. Only setGroups changes it, so rows stay in input order
     * and keep the first occurrence of each id.
     */
    private final ArrayList<AppendedGroup> groups = new ArrayList<>();


    public void setGroups(Iterable<AppendedGroup> groups) {
        this.groups.clear();
        // Ids seen so far. With input ids x, y, x, only the first x is kept, which gives two rows.
        Collection<String> ids = new HashSet<>();
        for (AppendedGroup group : groups) {
            // Skip null entries and duplicate ids
            if (group != null) {
                if (!ids.contains(group._id)) {
                    this.groups.add(group);
                    ids.add(group._id);
                }
            }
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public WidgetGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        WidgetGroup group = new WidgetGroup(parent.getContext());
        group.setLayoutParams(layoutParams);
        return new WidgetGroupViewHolder(group);
    }


    @Override
    public void onBindViewHolder(@NonNull WidgetGroupViewHolder holder, int position) {
        AppendedGroup group = groups.get(position);
        holder.widget.setGroup(group);
    }


    @Override
    public int getItemCount() {
        return groups.size();
    }


    /**
     * Keeps the widget typed, so binding needs no cast.
     */
    static final class WidgetGroupViewHolder extends RecyclerView.ViewHolder {

        private final WidgetGroup widget;


        private WidgetGroupViewHolder(WidgetGroup widget) {
            super(widget);
            this.widget = widget;
        }

    }

}
