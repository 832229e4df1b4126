/*
 * Flattens member responses into one mixed list of section label strings, optional family-name
 * headers and members, and renders each kind with its own widget. setMembers builds the list and
 * redraws it. getItemViewType, onCreateViewHolder and onBindViewHolder dispatch on each element's
 * class, while getSectionName and getViewTypeHeight give per-position labels and fixed heights.
 * Section labels and any other kind are passed to AbstractAdapterMembers through the super calls.
 * The items list is inherited, and in this adapter only setMembers rewrites it.
 */
package nl.alvinor.socie.module.members;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MembersResponse;

public class AdapterMemberships extends AbstractAdapterMembers {

    /**
     * Fixed heights reported per view type by getViewTypeHeight. A family header is half the
     * height of a member row.
     */
    private static final int VIEW_TYPE_FAMILY_NAME_HEIGHT = 100;
    private static final int VIEW_TYPE_MEMBER_HEIGHT = 200;

    /**
     * View type ids for this adapter's own kinds. Any other id is handled by the superclass.
     */
    public static final int VIEW_TYPE_MEMBER = 2;
    public static final int VIEW_TYPE_FAMILY_NAME = 3;


    public void setMembers(Iterable<MembersResponse> items, String type) {
        this.items.clear();
        for (MembersResponse item : items) {
            // Every iteration ends by appending a member, so lastItem is null only for the first
            // item and is otherwise the previous member.
            MembersResponse lastItem = null;
            if (!this.items.isEmpty()) {
                Object object = this.items.get(this.items.size() - 1);
                if (object instanceof MembersResponse) {
                    lastItem = (MembersResponse) object;
                }
            }
            String newSection = item.section;
            // A section label string is inserted before the first item and whenever the section
            // differs from the previous member's. Sections A, A, B give A, m1, m2, B, m3.
            if (this.items.isEmpty() || (lastItem != null && !lastItem.section.equals(newSection))) {
                this.items.add(newSection);
            }
            // For the family type, a header is inserted before the first member and whenever
            // scipioPeCode differs case-insensitively from the previous member's, except in the #
            // section. A previous member with no code adds no header. The header comes after any
            // section label, so codes P1, P1, P2 in one section give label, header, m1, m2,
            // header, m3.
            if ("SCIPIO_FAMILY".equalsIgnoreCase(type)
                    && (lastItem == null || ((lastItem.scipioPeCode != null) && (!lastItem.scipioPeCode.equalsIgnoreCase(item.scipioPeCode))))
                    && !"#".equalsIgnoreCase(newSection)) {
                this.items.add(new FamilyNameHeader(item.scipioFamilyName));
            }
            this.items.add(item);
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );

        if (viewType == VIEW_TYPE_MEMBER) {
            WidgetMember widgetMember = new WidgetMember(parent.getContext());
            widgetMember.setLayoutParams(layoutParams);
            return new WidgetMemberViewHolder(widgetMember);
        } else if (viewType == VIEW_TYPE_FAMILY_NAME) {
            WidgetTextHeader widgetTextHeader = new WidgetTextHeader(parent.getContext());
            widgetTextHeader.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            widgetTextHeader.setLayoutParams(layoutParams);
            return new WidgetTextHeaderViewHolder(widgetTextHeader);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);
        // Both the holder class and the element class must match. Any other pair, section labels
        // included, is bound by the superclass.
        if (holder instanceof WidgetMemberViewHolder && object instanceof MembersResponse) {
            WidgetMemberViewHolder widgetMemberViewHolder = (WidgetMemberViewHolder) holder;
            MembersResponse member = (MembersResponse) items.get(position);
            widgetMemberViewHolder.widget.setMember(member);
        } else if (holder instanceof WidgetTextHeaderViewHolder && object instanceof FamilyNameHeader) {
            WidgetTextHeaderViewHolder widgetTextHeaderViewHolder = (WidgetTextHeaderViewHolder) holder;
            FamilyNameHeader familyNameHeader = (FamilyNameHeader) items.get(position);
            widgetTextHeaderViewHolder.widget.setText(familyNameHeader.familyName);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Negative positions skip the lookup and go straight to the superclass.
        if (position >= 0) {
            Object object = items.get(position);
            if (object instanceof MembersResponse) {
                return VIEW_TYPE_MEMBER;
            } else if (object instanceof FamilyNameHeader) {
                return VIEW_TYPE_FAMILY_NAME;
            }
        }
        return super.getItemViewType(position);
    }


    @Override
    public String getSectionName(int position) {
        Object object = items.get(position);
        if (object instanceof MembersResponse) {
            return ((MembersResponse) object).section;
        } else if (object instanceof FamilyNameHeader) {
            FamilyNameHeader familyNameHeader = (FamilyNameHeader) object;
            // A family header reports the first character of its family name, or an empty string
            // when the name is null or empty. For example, Jansen gives J.
            if (TextUtils.isEmpty(familyNameHeader.familyName)) {
                return "";
            } else {
                return familyNameHeader.familyName.substring(0, 1);
            }
        }
        return super.getSectionName(position);
    }


    @Override
    public int getViewTypeHeight(RecyclerView rv, @NonNull RecyclerView.ViewHolder holder, int viewType) {
        // Heights depend only on the view type, not on the content that is bound.
        if (viewType == VIEW_TYPE_MEMBER) {
            return VIEW_TYPE_MEMBER_HEIGHT;
        } else if (viewType == VIEW_TYPE_FAMILY_NAME) {
            return VIEW_TYPE_FAMILY_NAME_HEIGHT;
        }
        return super.getViewTypeHeight(rv, holder, viewType);
    }


    /**
     * Marker element that lets the list tell family headers apart from section label strings.
     */
    private static final class FamilyNameHeader {

        private final String familyName;


        private FamilyNameHeader(String familyName) {
            this.familyName = familyName;
        }

    }


    private static class WidgetMemberViewHolder extends RecyclerView.ViewHolder {

        private final WidgetMember widget;


        public WidgetMemberViewHolder(WidgetMember widget) {
            super(widget);
            this.widget = widget;
        }

    }

}
