/*
 * Lays out a list with an optional "my groups" header first, an advertisement slot at a fixed
 * adapter position, and moments from the superclass in every other row. getItemCount,
 * getItemViewType and getMomentsPosition must agree on the same shifts: one row for the header
 * when groups is non-empty, and one for the advertisement when it is enabled. Data arrives through
 * setGroups, which triggers a full rebind. Holders are created by view type and bound by holder
 * class.
 */
package nl.alvinor.socie.module.groups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;
import nl.alvinor.socie.widget.AdvertisementWidget;

public class GroupsModuleAdapter extends GroupsMomentsAdapter {

    private static final int MY_GROUPS_VIEW_TYPE = 11;
    private static final int ADVERTISEMENT_VIEW_TYPE = 12;

    /**
     * Counted in adapter rows, so the header row is included: with the header present, four moment
     * rows come before the advertisement.
     */
    private static final int ADVERTISEMENT_POSITION = 4;

    /**
     * Owned copies that setGroups replaces. The header row exists only while this list is
     * non-empty; myInvites alone never adds it.
     */
    private final Collection<AppendedGroup> groups = new ArrayList<>();
    private final Collection<AppendedGroup> myInvites = new ArrayList<>();

    private final Module module;
    /**
     * Set only in the constructor and stays false when no GROUPS module is found. The module is
     * also looked up once, so moment rows are bound with null in that case.
     */
    private boolean hasAdvertisement;

    public GroupsModuleAdapter() {
        module = DataController.getInstance().getModuleByType("GROUPS");
        if (module != null) {
            hasAdvertisement = AdvertisementHelper.hasAdvertisement(module.get_id());
        }
    }

    /**
     * Clears before adding so the previous contents are replaced, not merged. A full dataset
     * change is needed because adding or removing the header shifts every later position.
     */
    public void setGroups(Collection<AppendedGroup> groups, Collection<AppendedGroup> myInvites) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.myInvites.clear();
        this.myInvites.addAll(myInvites);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == MY_GROUPS_VIEW_TYPE) {
            MyGroupsView view = new MyGroupsView(parent.getContext());
            viewHolder = new MyGroupsViewHolder(view);
        } else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            // The advertisement is set up once here, at creation. onBindViewHolder does nothing
            // for this holder, so a recycled advertisement keeps its first content.
            int spacing = parent.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);

            AdvertisementWidget advertisementWidget = new AdvertisementWidget(parent.getContext());
            advertisementWidget.setBackground(new ColorDrawable(Color.WHITE));
            advertisementWidget.setPadding(spacing, spacing, spacing, spacing);

            if (module != null) {
                AdvertisementHelper.initAdvertisement(parent.getContext(), advertisementWidget, module.get_id());
            }

            viewHolder = new AdvertisementWidgetViewHolder(advertisementWidget);
        } else if (viewType == MOMENT_VIEW_TYPE) {
            WidgetShareMoment momentWidget = new WidgetShareMoment(parent.getContext());
            // Moments in this list are shown with the pinned marker hidden.
            momentWidget.setIsPinnedHidden(true);

            viewHolder = new TimelineMomentViewHolder(momentWidget);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        // Applied to every holder, including ones from the superclass, so each row fills the width
        // and wraps its height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyGroupsViewHolder) {
            MyGroupsViewHolder myGroupsViewHolder = (MyGroupsViewHolder) viewHolder;
            myGroupsViewHolder.view.setGroups(groups);
            myGroupsViewHolder.view.setMyInvites(myInvites);
        } else if (viewHolder instanceof TimelineMomentViewHolder) {
            // Converts the adapter position to the superclass's moment index before the lookup;
            // passing the raw position would be off by one for each header or advertisement row
            // before it.
            Moment moment = getMoment(getMomentsPosition(position));
            TimelineMomentViewHolder timelineMomentViewHolder = (TimelineMomentViewHolder) viewHolder;
            timelineMomentViewHolder.view.updateContents(module, moment);
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();

        if (!groups.isEmpty()) {
            count++;
        }

        // The advertisement row is counted only once at least four rows exist before it. Example:
        // 3 moments plus the header gives 4, so the total is 5, with the advertisement last at
        // position 4.
        if (hasAdvertisement && count >= ADVERTISEMENT_POSITION) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes priority at 0, so it can never collide with the advertisement slot.
        if (!groups.isEmpty() && position == 0) {
            return MY_GROUPS_VIEW_TYPE;
        } else if (hasAdvertisement && position == ADVERTISEMENT_POSITION) {
            return ADVERTISEMENT_VIEW_TYPE;
        }
        return super.getItemViewType(getMomentsPosition(position));
    }

    /**
     * Example with header and advertisement: position 5 maps to moment 3 (5 − 1 − 1), and position
     * 3 maps to moment 2 (3 − 1).
     */
    private int getMomentsPosition(int position) {
        int momentsPosition = position;

        if (!groups.isEmpty()) {
            momentsPosition--;
        }

        // The advertisement position is compared against the adapter position
        if (hasAdvertisement && position > ADVERTISEMENT_POSITION) {
            momentsPosition--;
        }

        return momentsPosition;
    }


    private static final class MyGroupsViewHolder extends RecyclerView.ViewHolder {
        private final MyGroupsView view;

        private MyGroupsViewHolder(MyGroupsView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class TimelineMomentViewHolder extends RecyclerView.ViewHolder {
        private final WidgetShareMoment view;

        private TimelineMomentViewHolder(WidgetShareMoment view) {
            super(view);
            this.view = view;
        }
    }

    private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {
        private AdvertisementWidgetViewHolder(AdvertisementWidget view) {
            super(view);
        }
    }

}
