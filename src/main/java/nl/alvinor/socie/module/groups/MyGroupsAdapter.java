/*
 * Feeds a RecyclerView with one MyGroupView per AppendedGroup, using the adapter's own list, which
 * setGroups replaces wholesale. Each holder wraps a freshly built view, and binding hands the
 * group at that position to the holder's view.
 */
package nl.alvinor.socie.module.groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.AppendedGroup;

public class MyGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callers' collections are copied in, so later changes to a passed collection don't reach the
     * adapter until setGroups is called again.
     */
    private final List<AppendedGroup> groups = new ArrayList<>();

    public void setGroups(Collection<AppendedGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        // The whole list may differ, so every item is redrawn instead of computing per-item
        // changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Width wraps content and height fills the parent, which suits a row that scrolls
        // sideways.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MyGroupView view = new MyGroupView(parent.getContext());
        view.setLayoutParams(lp);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only holders made by onCreateViewHolder are bound; any other holder type is left
        // untouched.
        if (!(holder instanceof GroupViewHolder)) {
            return;
        }
        AppendedGroup group = groups.get(position);
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        groupViewHolder.view.setGroup(group);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    private final static class GroupViewHolder extends RecyclerView.ViewHolder {
        private final MyGroupView view;

        private GroupViewHolder(@NonNull MyGroupView view) {
            super(view);
            this.view = view;
        }
    }
}
