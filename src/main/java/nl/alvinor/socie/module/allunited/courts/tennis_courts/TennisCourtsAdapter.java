/*
 * Builds the flat item list behind a two-axis tennis court grid. The list starts with a strip of
 * half-hour time labels. Then, for each location group, it adds a header and, if the group is
 * expanded, each location's slots followed by the location itself. A parallel list gives each item
 * a row number for the layout manager, with every time label on row 0. Collapsed groups are first
 * loaded from shared preferences for the current membership. setGroupVisibility rebuilds the list
 * and notifies the removed or inserted range, using the start positions and counts recorded during
 * the last rebuild. Until setTennisCourts is called, the list is empty.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class TennisCourtsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type ids are package-visible so TennisCourtsDividerDecoration can compare them
     * with getItemViewType results.
     */
    static final int LOCATION_GROUP_VIEW_TYPE = 2;
    static final int LOCATION_VIEW_TYPE = 3;
    /**
     * This is the step between time labels; TimeIndicatorDecoration also divides the minute of the
     * day by 30 per column.
     */
    private static final int MINUTES_PER_STEP = 30;
    static final int SLOT_VIEW_TYPE = 4;
    static final int TIME_VIEW_TYPE = 1;
    /**
     * This is the only position where a 00:00 label shows its text; the leading item at position 0
     * and the 24:00 item, which LocalTime wraps to 00:00, are bound blank.
     */
    private static final int ZERO_TIME_VISIBLE_POSITION = 1;

    private final Collection<String> collapsedGroupNames = new HashSet<>();
    /**
     * Keyed by group name, this holds the number of slot and location items a group has, counted
     * whether or not it is expanded; each rebuild overwrites entries and none are removed.
     */
    private final Map<String, Integer> groupItemCounts = new HashMap<>();
    /**
     * Keyed by group name, this holds the adapter position just after the group's header, where
     * its first slot goes when expanded.
     */
    private final Map<String, Integer> groupItemStartPositions = new HashMap<>();
    /**
     * This list is index-aligned with items; updateItems clears and refills both together.
     */
    private final List<Integer> itemRowNumbers = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final String moduleType;
    private final boolean isCreatingReservation;
    private TennisCourts tennisCourts;

    public TennisCourtsAdapter(Context context, String moduleType, boolean isCreatingReservation) {
        super();

        // Without a current membership, no saved state is read and every group starts expanded.
        Membership mMembership = DataController.getInstance().getMeMembership();
        if (mMembership != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored set is keyed per membership id; this adapter only reads it and never
            // writes it back.
            Set<String> hiddenGroupNameSet = prefs.getStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + mMembership.get_id(), new HashSet<>());
            collapsedGroupNames.addAll(hiddenGroupNameSet);
        }
        this.moduleType = moduleType;
        this.isCreatingReservation = isCreatingReservation;
    }

    public void setTennisCourts(TennisCourts tennisCourts) {
        this.tennisCourts = tennisCourts;
        updateItems();

        notifyDataSetChanged();
    }

    /**
     * Rebuilds items and row numbers. Example, ignoring closed slots: one expanded group with
     * locations A (3 slots) and B (4 slots) gives 50 time items, then the header at 50 on row 1,
     * A's slots and A on row 2, and B's slots and B on row 3.
     */
    private void updateItems() {
        items.clear();
        itemRowNumbers.clear();

        // This leading entry at position 0 is bound blank, which keeps the visible 00:00 label at
        // ZERO_TIME_VISIBLE_POSITION.
        items.add(LocalTime.MIDNIGHT);
        itemRowNumbers.add(0);

        LocalTime time = new LocalTime(0, 0);
        // The inclusive bound gives 49 labels, from 00:00 to 24:00; LocalTime wraps the last one
        // to a second 00:00.
        for (int dayMinutes = 0; dayMinutes <= 1440; dayMinutes += MINUTES_PER_STEP) {
            items.add(time.plusMinutes(dayMinutes));
            itemRowNumbers.add(0);
        }

        // This runs before grouping so that closed slots appended to location.slots are counted
        // and listed.
        fillDaySlots(tennisCourts);

        // A LinkedHashMap keeps groups in the order their first location appears; locations with
        // the same groupName are merged even if they are not adjacent.
        Map<String, List<TennisCourtLocation>> groupMap = new LinkedHashMap<>();

        if (tennisCourts != null && tennisCourts.locations != null) {
            for (TennisCourtLocation location : tennisCourts.locations) {
                if (location == null) {
                    continue;
                }

                if (!groupMap.containsKey(location.groupName)) {
                    groupMap.put(location.groupName, new ArrayList<>());
                }

                List<TennisCourtLocation> groupedLocations = groupMap.get(location.groupName);

                if (groupedLocations != null) {
                    groupedLocations.add(location);
                }
            }
        }

        int row = 1;

        for (Map.Entry<String, List<TennisCourtLocation>> group : groupMap.entrySet()) {
            List<TennisCourtLocation> locations = group.getValue();

            if (locations.isEmpty()) {
                continue;
            }

            TennisCourtLocation firstLocation = locations.get(0);
            // A group's code, name and image all come from its first location.
            LocationGroup locationGroup = new LocationGroup(firstLocation.groupCode, firstLocation.groupName, firstLocation.imageUrl);
            items.add(locationGroup);
            itemRowNumbers.add(row);
            // This records items.size() after the header is added, so it is the position right
            // after the header, 51 in the method's example.
            groupItemStartPositions.put(firstLocation.groupName, items.size());
            row++;

            boolean groupVisible = !collapsedGroupNames.contains(firstLocation.groupName);
            int groupItemCount = 0;

            // Collapsed groups are still walked so that groupItemCount matches the number of items
            // that expanding inserts or collapsing removes.
            for (TennisCourtLocation location : locations) {
                // A location with null slots adds no item at all, not even its own cell, and is
                // not counted.
                if (location.slots == null) {
                    continue;
                }

                for (TennisCourtSlot slot : location.slots) {
                    if (groupVisible) {
                        items.add(slot);
                        itemRowNumbers.add(row);
                    }

                    groupItemCount++;
                }

                // The location cell comes after its slots and shares their row; incrementing row
                // makes the next location start a new row.
                if (groupVisible) {
                    items.add(location);
                    itemRowNumbers.add(row);
                    row++;
                }

                groupItemCount++;
            }

            groupItemCounts.put(firstLocation.groupName, groupItemCount);
        }
    }

    /**
     * Notifies only the first listed slot holding a key whose md5slotkey equals slotKey's,
     * ignoring case; if nothing matches, nothing changes.
     */
    public void updateSlotKey(TennisCourtSlotKey slotKey) {
        if (slotKey == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof TennisCourtSlot) {
                TennisCourtSlot slot = (TennisCourtSlot) o;

                if (slot.slotKeys == null) {
                    continue;
                }

                for (TennisCourtSlotKey slotKeyToCheck : slot.slotKeys) {
                    if (slotKeyToCheck == null || slotKeyToCheck.md5slotkey == null) {
                        continue;
                    }
                    if (slotKeyToCheck.md5slotkey.equalsIgnoreCase(slotKey.md5slotkey)) {
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    public boolean isGroupCollapsed(String groupName) {
        return collapsedGroupNames.contains(groupName);
    }

    /**
     * Changes the collapse state in memory only. If the group was not recorded by the last
     * rebuild, the set still changes but nothing is notified.
     */
    public void setGroupVisibility(String groupName, boolean collapse) {
        if (collapse) {
            collapsedGroupNames.add(groupName);
        } else {
            collapsedGroupNames.remove(groupName);
        }

        // Rebuilding first makes the list already match what the notify call announces; the count
        // is the same for collapsing and expanding.
        updateItems();

        Integer startPosition = groupItemStartPositions.get(groupName);
        Integer itemCount = groupItemCounts.get(groupName);

        if (startPosition == null || itemCount == null) {
            return;
        }

        if (collapse) {
            // In the updateItems example, this removes 9 items (3 + 1 + 4 + 1) starting at 51.
            notifyItemRangeRemoved(startPosition, itemCount);
        } else {
            notifyItemRangeInserted(startPosition, itemCount);
        }
    }

    /**
     * Returns null past the end instead of throwing.
     */
    public Object getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == TIME_VIEW_TYPE) {
            return new TimeViewHolder(new TimeView(context));
        } else if (viewType == LOCATION_GROUP_VIEW_TYPE) {
            return new LocationGroupViewHolder(new LocationGroupView(context));
        } else if (viewType == LOCATION_VIEW_TYPE) {
            return new LocationViewHolder(new LocationView(context));
        } else {
            // Any view type not matched above, including SLOT_VIEW_TYPE, gets a slot view set up
            // with the reservation flag and module type.
            SlotView slotView = new SlotView(context);
            slotView.setIsCreatingReservation(isCreatingReservation);
            slotView.setModuleType(moduleType);
            return new SlotViewHolder(slotView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        if (holder instanceof TimeViewHolder && item instanceof LocalTime) {

            LocalTime time = (LocalTime) item;
            // A label is blank only when its time is 00:00 and its position is not 1, so positions
            // 0 and 49 show no text while position 1 shows 00:00.
            boolean isVisible = !(
                    position != ZERO_TIME_VISIBLE_POSITION
                            && time.getHourOfDay() <= 0
                            && time.getMinuteOfHour() <= 0
            );

            TimeViewHolder timeViewHolder = (TimeViewHolder) holder;

            if (isVisible) {
                timeViewHolder.timeView.setTime(time);
            } else {
                timeViewHolder.timeView.setTime(null);
            }
        } else if (holder instanceof LocationGroupViewHolder && item instanceof LocationGroup) {

            LocationGroup locationGroup = (LocationGroup) item;
            LocationGroupViewHolder locationGroupViewHolder = (LocationGroupViewHolder) holder;
            locationGroupViewHolder.locationGroupView.setLocationGroup(locationGroup);
            // Collapsed state is read from collapsedGroupNames each time the header is bound.
            locationGroupViewHolder.locationGroupView.setIsCollapsed(collapsedGroupNames.contains(locationGroup.groupName));

        } else if (holder instanceof LocationViewHolder && item instanceof TennisCourtLocation) {

            TennisCourtLocation location = (TennisCourtLocation) item;
            ((LocationViewHolder) holder).locationView.setLocation(location);

        } else if (holder instanceof SlotViewHolder && item instanceof TennisCourtSlot) {

            TennisCourtSlot tennisCourtSlot = (TennisCourtSlot) items.get(position);
            ((SlotViewHolder) holder).slotView.setTennisCourtSlot(tennisCourtSlot);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof LocalTime) {
            return TIME_VIEW_TYPE;
        } else if (item instanceof LocationGroup) {
            return LOCATION_GROUP_VIEW_TYPE;
        } else if (item instanceof TennisCourtLocation) {
            return LOCATION_VIEW_TYPE;
        } else {
            // Every other item, which here means TennisCourtSlot, maps to the slot type.
            return SLOT_VIEW_TYPE;
        }
    }

    /**
     * Positions past the end fall back to row 0, the time row.
     */
    public int getItemRowNumber(int position) {
        if (position < itemRowNumbers.size()) {
            Integer rowNumber = itemRowNumbers.get(position);

            if (rowNumber != null) {
                return rowNumber;
            }
        }
        return 0;
    }

    /**
     * Pads each location's day: if its last slot does not end at midnight after the first slot's
     * day, a closed slot is appended to cover the gap. Example: slots from 08:00 to 22:00 get a
     * closed slot from 22:00 to the next 00:00. This changes the model's own slot list; a second
     * run adds nothing, because the last slot then ends at that midnight.
     */
    private static void fillDaySlots(TennisCourts courts) {

        if (courts == null || courts.locations == null) {
            return;
        }

        for (TennisCourtLocation location : courts.locations) {
            if (location == null) {
                continue;
            }

            if (location.slots == null || location.slots.isEmpty()) {
                continue;
            }

            // First and last are taken by list order; the first gives the day and the last gives
            // where coverage currently ends.
            TennisCourtSlot first = location.slots.get(0);
            TennisCourtSlot last = location.slots.get(location.slots.size() - 1);

            if (first == null || first.beginDate == null) {
                continue;
            }
            if (last == null || last.endDate == null) {
                continue;
            }

            DateTime start = first.beginDate.withTimeAtStartOfDay();
            DateTime end = start.plusDays(1);

            if (last.endDate.isEqual(end)) {
                continue;
            }

            TennisCourtSlot closedTimeSlot = new TennisCourtSlot();

            closedTimeSlot.beginDate = last.endDate;
            closedTimeSlot.endDate = end;
            closedTimeSlot.type = "closed";

            location.slots.add(closedTimeSlot);
        }
    }

    /**
     * Uses the same match as updateSlotKey and returns the position of the first matching slot, or
     * null when there is none.
     */
    @Nullable
    public Integer getPosition(TennisCourtSlotKey slotKey) {
        if (slotKey == null) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof TennisCourtSlot) {
                TennisCourtSlot slot = (TennisCourtSlot) o;

                if (slot.slotKeys == null) {
                    continue;
                }

                for (TennisCourtSlotKey slotKeyToCheck : slot.slotKeys) {
                    if (slotKeyToCheck == null || slotKeyToCheck.md5slotkey == null) {
                        continue;
                    }
                    if (slotKeyToCheck.md5slotkey.equalsIgnoreCase(slotKey.md5slotkey)) {
                        return i;
                    }
                }
            }
        }

        return null;
    }

    private final static class TimeViewHolder extends RecyclerView.ViewHolder {
        private final TimeView timeView;

        private TimeViewHolder(TimeView timeView) {
            super(timeView);
            this.timeView = timeView;
        }
    }

    private final static class LocationGroupViewHolder extends RecyclerView.ViewHolder {
        private final LocationGroupView locationGroupView;

        private LocationGroupViewHolder(LocationGroupView locationGroupView) {
            super(locationGroupView);
            this.locationGroupView = locationGroupView;
        }
    }

    private final static class LocationViewHolder extends RecyclerView.ViewHolder {
        private final LocationView locationView;

        private LocationViewHolder(LocationView locationView) {
            super(locationView);
            this.locationView = locationView;
        }
    }

    private final static class SlotViewHolder extends RecyclerView.ViewHolder {
        private final SlotView slotView;

        private SlotViewHolder(SlotView slotView) {
            super(slotView);
            this.slotView = slotView;
        }
    }
}
