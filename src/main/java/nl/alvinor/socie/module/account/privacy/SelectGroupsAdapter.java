/*
 * Builds a flat RecyclerView list that mixes section titles, stored as Integer string resource
 * ids, with groups. Titles are drawn as plain text rows and groups as SelectGroupView rows.
 * setMyGroups rebuilds the whole list from a groups response. The privacy object set through
 * setMembershipPrivacy is handed to each group row when its holder is created, so it has to be set
 * before the list first lays out its rows.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.groups.MyGroupsResponse;

public class SelectGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type 1 marks title rows and type 2 marks group rows; the fragment's divider decoration
     * compares these values.
     */
    static final int TEXT_VIEW_TYPE = 1;
    static final int SELECT_GROUP_VIEW_TYPE = 2;

    /**
     * Each entry is either an Integer title resource id or an AppendedGroup, and the row type
     * depends on which of the two it is.
     */
    private final List<Object> items = new ArrayList<>();

    private CommunityEditableMembershipPrivacy membershipPrivacy;

    public SelectGroupsAdapter() {
    }

    public void setMembershipPrivacy(CommunityEditableMembershipPrivacy membershipPrivacy) {
        this.membershipPrivacy = membershipPrivacy;
    }

    public void setMyGroups(@Nullable MyGroupsResponse myGroups) {
        items.clear();

        if (myGroups != null) {
            // The two arrays are parallel: the title at index i labels the group array at index i,
            // and a section is added only when its array is non-empty. For example, admin groups
            // [a], no circles, null districts and teams [t1, t2] give: the manage title, a, the
            // teams title, t1, t2.
            AppendedGroup[][] arrays = new AppendedGroup[][]{myGroups.adminGroups, myGroups.circles, myGroups.districts, myGroups.teams};
            int[] titleResId = new int[]{R.string.groups_i_manage, R.string.members_circles, R.string.members_districts, R.string.common_teams};

            for (int i = 0; i < arrays.length; i++) {
                AppendedGroup[] array = arrays[i];

                if (array != null && array.length > 0) {
                    items.add(titleResId[i]);
                    items.addAll(Arrays.asList(array));
                }
            }

            if (myGroups.others != null && myGroups.others.length > 0) {
                // Other groups get the member-of title when circles, districts and teams are all
                // empty, even if admin groups were listed; otherwise they get the other title.
                // Continuing the example, others [o] adds the other title and then o, because
                // teams is non-empty.
                if ((myGroups.circles == null || myGroups.circles.length == 0) &&
                        (myGroups.districts == null || myGroups.districts.length == 0) &&
                        (myGroups.teams == null || myGroups.teams.length == 0)
                ) {
                    items.add(R.string.groups_i_am_member_of);

                } else {
                    items.add(R.string.groups_other);
                }

                items.addAll(Arrays.asList(myGroups.others));
            }
        }

        // The whole list is replaced, so a full data set change is signalled. A null response
        // leaves the list empty.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == TEXT_VIEW_TYPE) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing);

            TextView textView = new TextView(context);
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            textView.setPadding(padding, padding, padding, 0);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            return new TextViewHolder(textView);

        } else {
            SelectGroupView selectGroupView = new SelectGroupView(context);
            // Holders are reused across bindings, so the privacy object passed here stays with the
            // row. Calling setMembershipPrivacy later affects only rows created after that call.
            selectGroupView.setMembershipPrivacy(membershipPrivacy);

            return new SelectGroupViewHolder(selectGroupView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        Object item = items.get(position);

        // Both the holder type and the item type are checked, and a pair that does not match
        // leaves the row unchanged.
        if (holder instanceof TextViewHolder && item instanceof Integer) {
            Integer titleResId = (Integer) item;
            ((TextViewHolder) holder).textView.setText(context.getString(titleResId));

        } else if (holder instanceof SelectGroupViewHolder && item instanceof AppendedGroup) {
            AppendedGroup group = (AppendedGroup) item;
            ((SelectGroupViewHolder) holder).selectGroupView.setGroup(group);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        // Any item that is not an Integer is treated as a group row.
        if (item instanceof Integer) {
            return TEXT_VIEW_TYPE;
        }

        return SELECT_GROUP_VIEW_TYPE;
    }

    private static final class SelectGroupViewHolder extends RecyclerView.ViewHolder {
        private final SelectGroupView selectGroupView;

        private SelectGroupViewHolder(@NonNull SelectGroupView selectGroupView) {
            super(selectGroupView);
            this.selectGroupView = selectGroupView;
        }
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        private TextViewHolder(@NonNull TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
