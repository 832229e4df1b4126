/*
 * Lists a group's timeline, with one header row at position 0 ahead of the moments handled by
 * GroupsMomentsAdapter. Every later position is shifted down by one before it reaches the parent's
 * view types and moment lookup, and getItemCount adds the header row. setGroup and
 * setIsFollowingGroupMomentsModule refresh only the header. The group is also read when moment
 * views are created, so a moment view created while the group was archived keeps its hidden bottom
 * bar.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.groups.GroupsMomentsAdapter;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;

public class GroupTimelineAdapter extends GroupsMomentsAdapter {

    /**
     * Must not collide with any view type the parent adapter returns, since onCreateViewHolder
     * tests it first.
     */
    private static final int HEADER_VIEW_TYPE = 11;

    private final Module module;
    private GroupResponse group;
    private boolean isFollowingGroupMomentsModule;

    public GroupTimelineAdapter() {
        // The GROUPS module is looked up once at construction, and every moment is bound against
        // it.
        module = DataController.getInstance().getModuleByType("GROUPS");
    }

    public void setGroup(GroupResponse group) {
        this.group = group;

        // Only row 0, the header, shows the group directly, so only that row is redrawn.
        notifyItemChanged(0);
    }

    public void setIsFollowingGroupMomentsModule(boolean isFollowingGroupMomentsModule) {
        this.isFollowingGroupMomentsModule = isFollowingGroupMomentsModule;

        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == HEADER_VIEW_TYPE) {
            GroupTimelineHeaderView view = new GroupTimelineHeaderView(parent.getContext());

            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == MOMENT_VIEW_TYPE) {
            WidgetShareMoment view = new WidgetShareMoment(parent.getContext());

            // Moments of an archived group are created without a bottom bar; a null group or
            // appendedGroup leaves the bar shown.
            if (this.group != null && this.group.appendedGroup != null && this.group.appendedGroup.state == DocumentState.ARCHIVED) {
                view.setHideBottomBar(true);
            }

            viewHolder = new MomentViewHolder(view);
        } else {
            // Any other view type is built by the parent adapter, but it still receives the layout
            // params below.
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        // Every row fills the list's width and wraps its content height.
        viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int momentPosition;

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.view.setGroup(group);
            headerViewHolder.view.setPostCount(getMomentCount());
            headerViewHolder.view.setIsFollowingGroupMomentsModule(isFollowingGroupMomentsModule);
        } else if (holder instanceof MomentViewHolder) {
            // The header takes row 0, so adapter position 3 binds the parent's moment 2.
            momentPosition = position - 1;
            Moment moment = getMoment(momentPosition);
            MomentViewHolder momentViewHolder = (MomentViewHolder) holder;

            if (moment != null) {
                // Pinned moments hide the write-comment field; a null moment keeps the view's
                // current setting.
                momentViewHolder.view.setIsWriteCommentHidden(moment.isPinned);
            }

            momentViewHolder.view.updateContents(module, moment, null, group);
        }
    }

    @Override
    public int getItemCount() {
        // The parent's count plus the header row; for example, a parent count of 5 gives 6 rows.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        }

        // The parent's indices do not include the header, so position 1 asks the parent for the
        // type of its item 0.
        return super.getItemViewType(position - 1);
    }

    /**
     * Keeps a typed reference to the moment widget, so binding does not need to cast itemView.
     */
    private static final class MomentViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final WidgetShareMoment view;

        private MomentViewHolder(@NonNull WidgetShareMoment view) {
            super(view);

            this.view = view;
        }
    }

    /**
     * Keeps a typed reference to the header view, which onBindViewHolder fills with the group, the
     * moment count and the follow state.
     */
    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final GroupTimelineHeaderView view;

        private HeaderViewHolder(@NonNull GroupTimelineHeaderView view) {
            super(view);

            this.view = view;
        }
    }
}
