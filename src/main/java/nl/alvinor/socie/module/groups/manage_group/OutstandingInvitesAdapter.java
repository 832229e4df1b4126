/*
 * Feeds OutstandingInviteView rows to a RecyclerView from a group's non-members, keeping only
 * those whose status is INVITED. setMembers replaces the whole list and notifies a full change.
 * removeMembership deletes one entry by id and notifies just that position. Each row is built with
 * the group id, so its remove button targets this group.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersStatus;

public class OutstandingInvitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After setMembers, it holds only non-null entries with INVITED status, in their original
     * order.
     */
    private final List<GroupNonMembersResponse> members = new ArrayList<>();
    private final String groupId;

    public OutstandingInvitesAdapter(final String groupId) {
        this.groupId = groupId;
    }

    public void setMembers(GroupNonMembersResponse... members) {
        this.members.clear();

        // A null array just clears the list. Null entries and entries with any other status are
        // skipped; for example, [INVITED a, null, other-status b] keeps only a.
        if (members != null) {
            for (GroupNonMembersResponse member : members) {
                if (member != null && member.status == GroupNonMembersStatus.INVITED) {
                    this.members.add(member);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void removeMembership(String membershipId) {
        for (int i = 0; i < members.size(); i++) {
            GroupNonMembersResponse nonMember = members.get(i);

            if (nonMember == null) {
                continue;
            }

            // membershipId must be non-null because it is the receiver of the comparison. The
            // match ignores case, only the first match is removed, and notifyItemRemoved keeps the
            // later positions in step.
            if (membershipId.equalsIgnoreCase(nonMember._id)) {
                members.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OutstandingInviteView view = new OutstandingInviteView(parent.getContext(), groupId);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new OutstandingInviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OutstandingInviteViewHolder) {
            // Rows bind the nested appendedMembership, not the non-member entry itself.
            GroupNonMembersResponse member = members.get(position);
            ((OutstandingInviteViewHolder) holder).view.setMembership(member.appendedMembership);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    private static final class OutstandingInviteViewHolder extends RecyclerView.ViewHolder {

        private final OutstandingInviteView view;

        private OutstandingInviteViewHolder(OutstandingInviteView view) {
            super(view);

            this.view = view;
        }

    }
}
