/*
 * Feeds a date-grouped list of activities to a RecyclerView that can grow at both ends. The
 * activities list is the source, and updateItems rebuilds the flat items list from it.
 * getItemViewType derives each row's type from its item's class, and creation and binding follow
 * that type. setActivities replaces everything, insertActivitiesStart and insertActivitiesEnd
 * extend the list, and changeActivity swaps one activity. Each of these rebuilds or edits items
 * and then sends the matching change notification.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.events.WidgetEventDayHeader;

import org.joda.time.LocalDate;

public class ActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ACTIVITY_VIEW_TYPE = 1;

    static final int DATE_VIEW_TYPE = 2;

    static final int LOADING_VIEW_TYPE = 3;

    /**
     * Rows in display order: null for a loading row, LocalDate for a date header,
     * AllUnitedActivity for an activity.
     */
    private final List<Object> items = new ArrayList<>();

    private final List<AllUnitedActivity> activities = new ArrayList<>();

    private final String moduleId;

    /**
     * Cleared once a start load returns nothing; from then on no loading row is added at the top.
     */
    private boolean showStartLoadingView = true;

    private boolean showEndLoadingView = true;

    public ActivitiesAdapter(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * A header goes before the first activity and before any activity whose day is later than the
     * previous activity's, so same-day activities share one header. For activities a1 and a2 on
     * Monday and a3 on Tuesday the result is Monday, a1, a2, Tuesday, a3.
     */
    private static List<Object> getActivitiesWithDates(Iterable<AllUnitedActivity> activities) {
        List<Object> items = new ArrayList<>();
        AllUnitedActivity previousActivity = null;
        for (AllUnitedActivity activity : activities) {
            LocalDate date = activity.getBeginDate().toLocalDate();
            if (previousActivity != null) {
                if (date.isAfter(previousActivity.getBeginDate().toLocalDate())) {
                    items.add(date);
                }
            } else {
                items.add(date);
            }

            items.add(activity);
            previousActivity = activity;
        }
        return items;
    }

    public void setActivities(AllUnitedActivity... activities) {
        this.activities.clear();
        this.activities.addAll(Arrays.asList(activities));

        updateItems();
        notifyDataSetChanged();
    }

    public void insertActivitiesStart(AllUnitedActivity... activities) {
        if (activities.length == 0) {
            showStartLoadingView = false;
            // Removes the top loading row, which this expects at index 0.
            items.remove(0);
            notifyItemRemoved(0);
            return;
        }

        this.activities.addAll(0, Arrays.asList(activities));
        // The old top loading row is removed first, so previousItemCount counts only the rows that
        // stay. The rebuild then puts a fresh loading row on top, since the flag is still set.
        items.remove(0);
        notifyItemRemoved(0);

        int previousItemCount = items.size();

        updateItems();
        // With items null, D1, a1, null and two new activities b1 and b2 on an earlier day D0,
        // three rows remain after the removal. The rebuild yields null, D0, b1, b2, D1, a1, null,
        // so four rows are reported as inserted at position 0.
        notifyItemRangeInserted(0, items.size() - previousItemCount);
    }

    public void insertActivitiesEnd(AllUnitedActivity... activities) {
        if (activities.length == 0) {
            showEndLoadingView = false;
            // The bottom loading row is expected to be the last item.
            int lastIndex = items.size() - 1;
            items.remove(lastIndex);
            notifyItemRemoved(lastIndex);
            return;
        }

        this.activities.addAll(Arrays.asList(activities));
        updateItems();
        notifyDataSetChanged();
    }

    private void updateItems() {
        items.clear();

        // Add loading view in the beginning
        if (showStartLoadingView && !activities.isEmpty()) {
            items.add(null);
        }

        items.addAll(getActivitiesWithDates(activities));

        // Add loading view at the end
        if (showEndLoadingView && !activities.isEmpty()) {
            items.add(null);
        }
    }

    public void changeActivity(AllUnitedActivity activity) {
        for (int i = 0; i < activities.size(); i++) {
            // Ids are matched ignoring case, and only the first match is replaced; an unknown
            // activity leaves both lists unchanged.
            if (activities.get(i).id.equalsIgnoreCase(activity.id)) {
                activities.set(i, activity);
                break;
            }
        }

        // The flat rows are edited in place as well, so only that one row is refreshed and no
        // rebuild is needed.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof AllUnitedActivity && ((AllUnitedActivity) item).id.equalsIgnoreCase(activity.id)) {
                items.set(i, activity);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case DATE_VIEW_TYPE:
                WidgetEventDayHeader view = new WidgetEventDayHeader(parent.getContext());
                holder = new DateViewHolder(view);
                break;
            case ACTIVITY_VIEW_TYPE:
                ActivityView activityView = new ActivityView(parent.getContext(), moduleId);
                holder = new ActivityViewHolder(activityView);
                break;
            default:
                ActivitiesLoadingView loadingView = new ActivitiesLoadingView(parent.getContext());
                holder = new ActivitiesLoadingViewHolder(loadingView);
        }

        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Object item = items.get(position);
        if (holder instanceof ActivityViewHolder && item instanceof AllUnitedActivity) {
            AllUnitedActivity activity = (AllUnitedActivity) item;
            ((ActivityViewHolder) holder).view.setActivity(activity);
        } else if (holder instanceof DateViewHolder && item instanceof LocalDate) {
            LocalDate date = (LocalDate) item;
            ((DateViewHolder) holder).view.setDate(date.toDateTimeAtStartOfDay());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            Object item = items.get(position);
            if (item instanceof AllUnitedActivity) {
                return ACTIVITY_VIEW_TYPE;
            } else if (item instanceof LocalDate) {
                return DATE_VIEW_TYPE;
            }

            return LOADING_VIEW_TYPE;
        }

        // Positions outside the items also report the loading type.
        return LOADING_VIEW_TYPE;
    }

    public LocalDate getDateForPosition(int position) {
        // Walks back to the nearest date header, so an activity row yields its day and a header
        // yields its own date. Returns null when no header comes before it, as for the top loading
        // row. The position must be below the item count.
        for (int i = position; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof LocalDate) {
                return (LocalDate) item;
            }
        }

        return null;
    }

    public Object getItem(int position) {
        // Out-of-range positions and loading rows both yield null.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    private static final class DateViewHolder extends RecyclerView.ViewHolder {

        private final WidgetEventDayHeader view;

        private DateViewHolder(@NonNull WidgetEventDayHeader view) {
            super(view);
            this.view = view;
        }
    }

    private static final class ActivitiesLoadingViewHolder extends RecyclerView.ViewHolder {

        private ActivitiesLoadingViewHolder(@NonNull ActivitiesLoadingView view) {
            super(view);
        }
    }

    private static final class ActivityViewHolder extends RecyclerView.ViewHolder {

        private final ActivityView view;

        private ActivityViewHolder(@NonNull ActivityView view) {
            super(view);
            this.view = view;
        }
    }
}
