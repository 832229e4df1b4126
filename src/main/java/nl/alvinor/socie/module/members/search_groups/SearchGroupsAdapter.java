/*
 * Shows group search results in a RecyclerView. setGroups passes an array of group responses to
 * the base adapter's item list. Every row gets a new WidgetGroup view, and binding hands the item
 * at that position to the row's widget. There is one view type, so viewType is ignored when
 * holders are created.
 */
package nl.alvinor.socie.module.members.search_groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.module.members.WidgetGroup;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class SearchGroupsAdapter extends SocieRecyclerViewAdapter
{
    public SearchGroupsAdapter()
    {

    }

    public void setGroups(@NonNull MembersModuleGroupResponse... groups)
    {
        setItems(Arrays.asList(groups));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new WidgetGroupViewHolder(new WidgetGroup(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        Object item = getItem(position);

        // Binding is skipped when the holder or the stored item has another type, which leaves the
        // row's widget showing whatever it showed before.
        if(holder instanceof WidgetGroupViewHolder && item instanceof MembersModuleGroupResponse)
        {
            WidgetGroupViewHolder groupHolder = (WidgetGroupViewHolder)holder;
            MembersModuleGroupResponse group = (MembersModuleGroupResponse)item;
            groupHolder.widget.setGroup(group);
        }
    }

    private static final class WidgetGroupViewHolder extends RecyclerView.ViewHolder
    {
        private final WidgetGroup widget;

        private WidgetGroupViewHolder(@NonNull WidgetGroup itemView)
        {
            super(itemView);
            widget = itemView;
        }
    }

}
