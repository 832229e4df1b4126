/*
 * Feeds DiscoverGroupView rows to a RecyclerView from an in-memory list. setGroups replaces the
 * whole list and a single join flag, then triggers a full rebind. Each bind pushes the group at
 * that position, plus the flag, into the row. Every row uses the same view type and holder.
 */
package nl.alvinor.socie.module.groups.discover_groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

import kotlin.collections.ArrayDeque;

import nl.alvinor.socie.model.AppendedGroup;

public class DiscoverGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Copy of the last collection passed to setGroups, read by adapter position in
     * onBindViewHolder.
     */
    private final List<AppendedGroup> groups = new ArrayDeque<>();

    /**
     * One flag for all rows at once: DiscoverGroupsFragment passes true for suggested groups and
     * false for search results.
     */
    private boolean isJoinVisible;

    public void setGroups(Collection<AppendedGroup> groups, boolean isJoinVisible) {
        // Clears first so each call replaces the list instead of appending to it; an empty
        // collection leaves zero rows.
        this.groups.clear();
        this.groups.addAll(groups);
        this.isJoinVisible = isJoinVisible;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final DiscoverGroupView discoverGroupView = new DiscoverGroupView(parent.getContext());

        // Full width and content height, since the row is built in code rather than inflated into
        // a parent layout.
        discoverGroupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new DiscoverGroupViewHolder(discoverGroupView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DiscoverGroupViewHolder) {
            final AppendedGroup group = groups.get(position);

            final DiscoverGroupViewHolder discoverGroupViewHolder = (DiscoverGroupViewHolder) holder;

            discoverGroupViewHolder.view.setGroup(group);
            discoverGroupViewHolder.view.setJoinVisibility(isJoinVisible);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    private static final class DiscoverGroupViewHolder extends RecyclerView.ViewHolder {

        private final DiscoverGroupView view;

        private DiscoverGroupViewHolder(DiscoverGroupView view) {
            super(view);

            this.view = view;
        }
    }
}
