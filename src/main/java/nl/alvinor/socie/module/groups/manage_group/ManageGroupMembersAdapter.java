/*
 * Flattens a group into one list of section headers and member rows for the members screen.
 * setGroup rebuilds the list: an admin-count header, then every admin, then a member-count header,
 * then every membership. getItemViewType tells header strings apart from membership rows. Member
 * rows are ManageGroupMemberView instances, and each one is given the adapter's group when it is
 * created.
 */
package nl.alvinor.socie.module.groups.manage_group;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.model.GroupResponse;

public class ManageGroupMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TEXT_VIEW_TYPE = 0x01;
    private static final int GROUP_MEMBERSHIP_VIEW_TYPE = 0x02;

    /**
     * Holds String headers and GroupMembershipResponse rows side by side; the runtime type of each
     * entry alone decides its view type and how it is bound.
     */
    private final List<Object> items = new ArrayList<>();

    private GroupResponse group;

    public ManageGroupMembersAdapter() {
    }

    public void setGroup(Context context, GroupResponse group) {
        // Without a context the header strings cannot be resolved, so the call returns before
        // anything changes, and the old group and items stay in place.
        if (context == null) return;

        this.group = group;

        items.clear();

        // This runs after the clear, so a group missing its appended data or its memberships
        // leaves the list empty.
        if (group == null || group.appendedGroup == null || group.groupMemberships == null) return;

        for (GroupMembershipResponse groupMembership : group.groupMemberships) {
            if ("admin".equalsIgnoreCase(groupMembership.role)) {
                items.add(groupMembership);
            }
        }

        // Inserted at index 0 only after the loop, so the count equals the admins collected.
        // Example: 2 admins give "2" at index 0, followed by the two admin rows.
        items.add(0, context.getString(R.string.common_admins_count, String.valueOf(items.size())));
        // This count comes from appendedGroup.membershipCount, not from the length of the
        // groupMemberships array, so the two can differ.
        items.add(context.getString(R.string.common_members_count, String.valueOf(group.appendedGroup.membershipCount)));

        // Every membership is added again, admins included, so admins appear in both sections.
        // Example: 5 memberships with 2 admins give 1 + 2 + 1 + 5 = 9 items.
        items.addAll(Arrays.asList(group.groupMemberships));

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TEXT_VIEW_TYPE) {
            viewHolder = new TextViewHolder(new TextView(parent.getContext()));

        } else {
            // The group is passed to the view once, at creation, and the view keeps it for its tap
            // handling.
            ManageGroupMemberView view = new ManageGroupMemberView(parent.getContext());
            view.setGroup(group);

            viewHolder = new ManageGroupMemberViewHolder(view);
        }

        // Rows are stretched to the full width; their height follows their content.
        viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);

        // Both the holder type and the item type are checked, so a mismatch leaves the holder as
        // it was instead of throwing a ClassCastException.
        if (holder instanceof TextViewHolder && item instanceof String) {
            ((TextViewHolder) holder).view.setText(String.valueOf(item));

        } else if (holder instanceof ManageGroupMemberViewHolder && item instanceof GroupMembershipResponse) {
            ((ManageGroupMemberViewHolder) holder).view.setGroupMembership((GroupMembershipResponse) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Any entry that is not a String is treated as a membership row.
        if (item instanceof String) {
            return TEXT_VIEW_TYPE;
        }

        return GROUP_MEMBERSHIP_VIEW_TYPE;
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {
        private final TextView view;

        private TextViewHolder(@NonNull TextView view) {
            super(view);
            this.view = view;

            // Headers get more space above than below, so each one sits closer to the rows it
            // introduces.
            final int paddingTop = view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
            final int paddingBottom = view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing_quarter);
            final int paddingStart = view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            final int paddingEnd = view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
            view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
    }

    private static final class ManageGroupMemberViewHolder extends RecyclerView.ViewHolder {
        private final ManageGroupMemberView view;

        private ManageGroupMemberViewHolder(@NonNull ManageGroupMemberView view) {
            super(view);
            this.view = view;
        }
    }
}
