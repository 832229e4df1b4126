/*
 * Renders search results as a flat list of members, optionally grouped under family-name headers,
 * with no section labels. setMembers builds the list and redraws it. getItemViewType maps each
 * element's class to a view type, and onCreateViewHolder and onBindViewHolder create and fill the
 * matching widget. The adapter owns its list and its nested holder types.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MembersResponse;

public class AdapterSearchMemberships extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_MEMBER = 1;
    private static final int VIEW_TYPE_FAMILY_NAME = 2;

    /**
     * Mixed list of FamilyNameHeader and MembersResponse elements, kept in input order.
     */
    private final List<Object> items = new ArrayList<>();


    public void setMembers(List<MembersResponse> items, String type) {
        this.items.clear();
        for (MembersResponse item : items) {
            // Headers are built only for the family type. For any other type the list holds just
            // the members.
            if ("SCIPIO_FAMILY".equalsIgnoreCase(type)) {
                MembersResponse lastItem = null;
                if (!this.items.isEmpty()) {
                    Object object = this.items.get(this.items.size() - 1);
                    if (object instanceof MembersResponse) {
                        lastItem = (MembersResponse) object;
                    }
                }
                // A header is inserted before the first member and whenever the previous member's
                // scipioPeCode differs case-insensitively from this one's. When the previous code
                // is null, no header is added. Codes P1, p1, P2 give header, m1, m2, header, m3.
                if (lastItem == null || ((lastItem.scipioPeCode != null) && (!lastItem.scipioPeCode.equalsIgnoreCase(item.scipioPeCode)))) {
                    this.items.add(new FamilyNameHeader(item.scipioFamilyName));
                }
            }
            this.items.add(item);
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_MEMBER) {
            WidgetMember widgetMember = new WidgetMember(parent.getContext());
            holder = new WidgetMemberViewHolder(widgetMember);
        } else {
            WidgetTextHeader widgetTextHeader = new WidgetTextHeader(parent.getContext());
            widgetTextHeader.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            holder = new WidgetTextHeaderViewHolder(widgetTextHeader);
        }
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        // Both kinds get full-width, content-height layout params, applied to the item view after
        // it is created.
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);
        // The view type is derived from the same element, so the casts below match the holder
        // RecyclerView created for that type.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_MEMBER) {
            WidgetMemberViewHolder widgetMemberViewHolder = (WidgetMemberViewHolder) holder;
            MembersResponse member = (MembersResponse) object;
            widgetMemberViewHolder.widget.setMember(member);
        } else if (viewType == VIEW_TYPE_FAMILY_NAME) {
            WidgetTextHeaderViewHolder widgetTextHeaderViewHolder = (WidgetTextHeaderViewHolder) holder;
            FamilyNameHeader familyNameHeader = (FamilyNameHeader) object;
            widgetTextHeaderViewHolder.widget.setText(familyNameHeader.familyName);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof MembersResponse) {
            return VIEW_TYPE_MEMBER;
        } else if (object instanceof FamilyNameHeader) {
            return VIEW_TYPE_FAMILY_NAME;
        }
        return super.getItemViewType(position);
    }


    private static final class FamilyNameHeader {

        private final String familyName;


        private FamilyNameHeader(String familyName) {
            this.familyName = familyName;
        }

    }


    private static final class WidgetMemberViewHolder extends RecyclerView.ViewHolder {

        private final WidgetMember widget;


        private WidgetMemberViewHolder(WidgetMember widget) {
            super(widget);
            this.widget = widget;
        }

    }


    private static final class WidgetTextHeaderViewHolder extends RecyclerView.ViewHolder {

        private final WidgetTextHeader widget;


        private WidgetTextHeaderViewHolder(WidgetTextHeader widget) {
            super(widget);
            this.widget = widget;
        }

    }

}
