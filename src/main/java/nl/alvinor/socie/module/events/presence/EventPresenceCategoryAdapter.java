/*
 * Adapter that shows a fixed list of group memberships, one WidgetGroupMembership row per entry.
 * The constructor adds the given elements to its own list, so later changes to the caller's
 * collection do not reach the adapter. Nothing here changes the list afterwards.
 */
package nl.alvinor.socie.module.events.presence;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.module.members.WidgetGroupMembership;

public class EventPresenceCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<GroupMembershipResponse> groupMemberships = new ArrayList<>();

    public EventPresenceCategoryAdapter(Collection<GroupMembershipResponse> groupMemberships) {
        this.groupMemberships.addAll(groupMemberships);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every holder wraps a new WidgetGroupMembership built
        // from the parent's context.
        WidgetGroupMembership groupMembershipView = new WidgetGroupMembership(parent.getContext());
        return new GroupMembershipViewHolder(groupMembershipView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this check passes for each bound
        // position.
        if (holder instanceof GroupMembershipViewHolder) {
            GroupMembershipResponse groupMembership = groupMemberships.get(position);
            ((GroupMembershipViewHolder) holder).groupMembershipView.setGroupMembership(groupMembership);
        }
    }

    @Override
    public int getItemCount() {
        return groupMemberships.size();
    }

    private static final class GroupMembershipViewHolder extends RecyclerView.ViewHolder {

        private final WidgetGroupMembership groupMembershipView;

        private GroupMembershipViewHolder(WidgetGroupMembership itemView) {
            super(itemView);
            this.groupMembershipView = itemView;
        }

    }

}
