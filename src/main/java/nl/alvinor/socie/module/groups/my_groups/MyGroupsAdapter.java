/*
 * Flattens a MyGroupsResponse into one list for a RecyclerView, mixing Integer string resource
 * ids, used as headers, with AppendedGroup rows. setMyGroups rebuilds that list. getItemViewType
 * derives each row's type from the item's class and its position. onCreateViewHolder builds a
 * GroupInviteView, WidgetGroup or plain TextView for that type, and onBindViewHolder fills and
 * styles it. Invite rows are told apart from other group rows only by position, so the invite
 * section must stay first with exactly two headers ahead of it.
 */
package nl.alvinor.socie.module.groups.my_groups;

import android.graphics.Typeface;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.module.members.WidgetGroup;

public class MyGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // region FIELDS
    private final List<AppendedGroup> myInvites = new ArrayList<>();
    /**
     * Holds Integer string ids for headers and AppendedGroup objects for rows, in display order;
     * myInvites is kept beside it only to count how many leading group rows are invites.
     */
    private final List<Object> items = new ArrayList<>();
    // endregion

    // region VIEW TYPES
    static final int GROUP_INVITE_VIEW_TYPE = 2;
    /**
     * These constants are also read by MyGroupsFragment's divider decoration to choose between
     * divider and spacing.
     */
    static final int GROUP_VIEW_TYPE = 3;
    static final int TEXT_VIEW_TYPE = 1;
    // endregion

    // region INITIALIZATION
    public void setMyGroups(MyGroupsResponse response) {
        // Both lists are cleared so each call replaces the previous content instead of appending;
        // the response itself must not be null.
        myInvites.clear();
        items.clear();

        // Invites get two headers, a title and a subtitle, so the invites sit at positions 2 to
        // invites.length + 1, which getItemViewType relies on.
        if (response.invites != null && response.invites.length > 0) {
            myInvites.addAll(Arrays.asList(response.invites));
            items.add(R.string.common_invites);
            items.add(R.string.groups_invited_to);
            items.addAll(Arrays.asList(response.invites));
        }

        // Sections appear in this fixed order, each paired by index with the title at the same
        // index in groupSectionTitles; a null or empty array adds neither title nor rows.
        AppendedGroup[][] groups = {
                response.adminGroups,
                response.circles,
                response.districts,
                response.teams
        };
        int[] groupSectionTitles = {
                R.string.groups_i_manage,
                R.string.members_circles,
                R.string.members_districts,
                R.string.common_teams
        };

        for (int i = 0; i < groups.length; i++) {
            AppendedGroup[] group = groups[i];
            if (group != null && group.length > 0) {
                items.add(groupSectionTitles[i]);
                items.addAll(Arrays.asList(group));
            }
        }

        if (response.others != null && response.others.length > 0) {
            // Text label for other groups.
            // Only show "Other" label if there are other groups shown above.
            if ((response.circles == null || response.circles.length == 0) &&
                    (response.districts == null || response.districts.length == 0) &&
                    (response.teams == null || response.teams.length == 0)) {
                // Picks the member-of label when circles, districts and teams are all null or
                // empty; adminGroups is not part of this check, so a response with only admin
                // groups and others still gets this label.
                items.add(R.string.groups_i_am_member_of);
            } else {
                items.add(R.string.groups_other);
            }
            // Other groups.
            items.addAll(Arrays.asList(response.others));
        }

        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }
    // endregion

    // region ON CREATE VIEW HOLDER
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every type other than invite or group falls through to a plain TextView header with a
        // white background.
        if (viewType == GROUP_INVITE_VIEW_TYPE) {
            GroupInviteView view = new GroupInviteView(parent.getContext());
            holder = new GroupInviteViewHolder(view);
        } else if (viewType == GROUP_VIEW_TYPE) {
            WidgetGroup view = new WidgetGroup(parent.getContext());
            holder = new GroupViewHolder(view);
        } else {
            TextView view = new TextView(parent.getContext());
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            holder = new TextViewHolder(view);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // Rows span the full width and wrap their height; the params are set here because the
        // views are built in code rather than inflated against the parent.
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }
    // endregion

    // region ON BIND VIEW HOLDER
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // A group item is bound to whichever of the two group holders it was given; header items
        // are Integer ids turned into text here.
        if (item instanceof AppendedGroup) {
            AppendedGroup group = (AppendedGroup) item;
            if (holder instanceof GroupViewHolder) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                groupViewHolder.view.setGroup(group);
            } else if (holder instanceof GroupInviteViewHolder) {
                GroupInviteViewHolder groupInviteViewHolder = (GroupInviteViewHolder) holder;
                groupInviteViewHolder.view.setGroup(group);
            }
        } else if (holder instanceof TextViewHolder) {
            int titleId = (Integer) item;
            String title = holder.itemView.getContext().getString(titleId);
            TextViewHolder headerViewHolder = (TextViewHolder) holder;
            headerViewHolder.view.setText(title);

            int horizontalPadding = headerViewHolder.view.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.spacing);
            // Looks at the row above. For position 0, getItemViewType(-1) falls back to the
            // default type, so the first header gets the title style. With invites, position 1
            // (groups_invited_to) follows a header and gets the secondary subtitle style with no
            // top padding.
            if (getItemViewType(position - 1) == TEXT_VIEW_TYPE) {
                headerViewHolder.view.setTextColor(ContextCompat.getColor(headerViewHolder.view.getContext(), R.color.txtSecondary));
                headerViewHolder.view.setTypeface(Typeface.DEFAULT);
                // Padding is set only on API 17 and up, where setPaddingRelative exists; older
                // devices leave the padding untouched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    headerViewHolder.view.setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0);
                }
            } else {
                // Both branches set color, typeface and padding, so a recycled header never keeps
                // the other branch's style.
                headerViewHolder.view.setTextColor(ContextCompat.getColor(headerViewHolder.view.getContext(), R.color.txtPrimary));
                headerViewHolder.view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    headerViewHolder.view.setPaddingRelative(horizontalPadding, horizontalPadding,
                            horizontalPadding, 0);
                }
            }
        }
    }
    // endregion

    // region ITEM COUNT FUNCTION
    @Override
    public int getItemCount() {
        return items.size();
    }
    // endregion

    // region ITEM VIEW TYPE
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions, such as the -1 that onBindViewHolder asks about, skip to the
        // default type.
        if (position >= 0 && position < items.size()) {
            Object item = items.get(position);
            if (item instanceof AppendedGroup) {
                // Example: with 3 invites, items 2, 3 and 4 are below 5 and become invite rows,
                // while item 5 onward are ordinary group rows. Without invites every group row is
                // an ordinary one.
                if (!myInvites.isEmpty() && position < myInvites.size() + 2) {
                    return GROUP_INVITE_VIEW_TYPE;
                } else {
                    return GROUP_VIEW_TYPE;
                }
            } else if (item instanceof Integer) {
                return TEXT_VIEW_TYPE;
            }
        }
        return super.getItemViewType(position);
    }
    // endregion

    // region VIEW HOLDERS
    private static final class GroupViewHolder extends RecyclerView.ViewHolder {

        // region FIELDS
        private final WidgetGroup view;
        // endregion

        // region CONSTRUCTORS
        private GroupViewHolder(@NonNull WidgetGroup view) {
            super(view);
            this.view = view;
        }
        // endregion
    }

    private static final class GroupInviteViewHolder extends RecyclerView.ViewHolder {

        // region FIELDS
        private final GroupInviteView view;
        // endregion

        // region CONSTRUCTORS
        private GroupInviteViewHolder(@NonNull GroupInviteView view) {
            super(view);
            this.view = view;
        }
        // endregion
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {

        // region FIELDS
        private final TextView view;
        // endregion

        // region CONSTRUCTORS
        private TextViewHolder(@NonNull TextView view) {
            super(view);
            this.view = view;
        }
        // endregion
    }
    // endregion
}
