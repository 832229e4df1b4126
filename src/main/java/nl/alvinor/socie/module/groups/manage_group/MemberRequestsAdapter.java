/*
 * Lists the pending join requests of a group, with an optional group header row at position 0.
 * setGroup keeps only the non-members whose status is REQUESTED_ACCESS. The header counts as an
 * item only when the header flag is on and a group is set. Every position conversion adds or
 * subtracts one for the header, and removeMembership uses the same offset when it reports a
 * removed row.
 */
package nl.alvinor.socie.module.groups.manage_group;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersStatus;

public class MemberRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GROUP_HEADER_VIEW_TYPE = 0x01;
    private static final int MEMBER_REQUEST_VIEW_TYPE = 0x02;

    /**
     * Holds request rows only; the header is never stored and is added virtually by the position
     * arithmetic.
     */
    private final List<GroupNonMembersResponse> members = new ArrayList<>();

    /**
     * Setting this flag does not notify the RecyclerView, so the change shows up at the next
     * notify, for example from setGroup.
     */
    private boolean isGroupHeaderVisible;
    private GroupResponse group;

    public MemberRequestsAdapter() {
    }

    public void setGroup(GroupResponse group) {
        this.group = group;

        members.clear();

        // Null entries and any status other than REQUESTED_ACCESS are dropped. Example: three
        // non-members with one already invited give two rows.
        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                if (nonMember != null && nonMember.status == GroupNonMembersStatus.REQUESTED_ACCESS) {
                    members.add(nonMember);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setGroupHeaderVisibile(boolean groupHeaderVisibile) {
        this.isGroupHeaderVisible = groupHeaderVisibile;
    }

    public void removeMembership(String _id) {
        // Stops at the first id that matches ignoring case, so duplicates after it stay in the
        // list.
        for (int i = 0; i < members.size(); i++) {
            GroupNonMembersResponse nonMember = members.get(i);
            if (nonMember != null && _id.equalsIgnoreCase(nonMember._id)) {
                members.remove(i);
                // Converts the list index back to an adapter position. Example: with the header
                // shown, index 2 is reported as position 3.
                notifyItemRemoved(isGroupHeaderVisible && group != null ? i + 1 : i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == GROUP_HEADER_VIEW_TYPE) {
            viewHolder = new MemberRequestsGroupHeadereViewHolder(new MemberRequestsGroupHeaderView(parent.getContext()));

        } else {
            // The row keeps the group id it was created with for its accept and cancel requests.
            viewHolder = new MemberRequestViewHolder(new MemberRequestView(parent.getContext(), group._id));
        }

        viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemberRequestsGroupHeadereViewHolder && group != null) {
            ((MemberRequestsGroupHeadereViewHolder) holder).view.setGroup(group.appendedGroup);

        } else if (holder instanceof MemberRequestViewHolder) {
            // Mirrors the offset in removeMembership: with the header shown, position 3 reads
            // members[2].
            int memberPosition = position;
            if (isGroupHeaderVisible && group != null) {
                memberPosition--;
            }

            GroupNonMembersResponse nonMember = members.get(memberPosition);

            ((MemberRequestViewHolder) holder).view.setMembership(nonMember.appendedMembership);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = members.size();
        // A visible header adds one item only when a group is set, so before setGroup the count is
        // just the member rows.
        if (isGroupHeaderVisible && group != null) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 becomes the header whenever the flag is on.
        if (isGroupHeaderVisible && position == 0) {
            return GROUP_HEADER_VIEW_TYPE;
        }

        return MEMBER_REQUEST_VIEW_TYPE;
    }

    /**
     * Counts request rows only, without the header, which suits checks such as whether any
     * requests are left.
     */
    public int getMemberCount() {
        return members.size();
    }

    private static final class MemberRequestViewHolder extends RecyclerView.ViewHolder {
        private final MemberRequestView view;

        private MemberRequestViewHolder(@NonNull MemberRequestView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class MemberRequestsGroupHeadereViewHolder extends RecyclerView.ViewHolder {
        private final MemberRequestsGroupHeaderView view;

        private MemberRequestsGroupHeadereViewHolder(@NonNull MemberRequestsGroupHeaderView view) {
            super(view);
            this.view = view;
        }
    }
}
