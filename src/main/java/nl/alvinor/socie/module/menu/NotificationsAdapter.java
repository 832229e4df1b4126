/*
 * Turns an array of notifications into a flat item list of new, this-week and earlier sections,
 * each led by a localized header string, and binds each item to its own view. Items are plain
 * Objects: CharSequence items are headers and Notification items are rows. getItemViewType,
 * onBindViewHolder and getItemId all branch on that item type, and any other type falls through to
 * SocieRecyclerViewAdapter.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class NotificationsAdapter extends SocieRecyclerViewAdapter {
    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; HEADER_VIEW_TYPE is also
     * visible within the package.
     */
    private static final int NOTIFICATION_VIEW_TYPE = 2;
    static final int HEADER_VIEW_TYPE = 1;

    /**
     * Membership in the stored new-id set is checked before the date, so a new notification older
     * than a week still goes under the new header. With no current membership the set stays empty
     * and nothing is new. Input order is kept within each section.
     */
    public void setNotifications(Context context, Notification... notifications) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> newNotificationIds = new HashSet<>();

        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            newNotificationIds.addAll(preferences.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<>()));
        }

        List<Notification> newNotifications = new ArrayList<>();
        List<Notification> thisWeekNotifications = new ArrayList<>();
        List<Notification> earlierNotifications = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (Notification notification : notifications) {
            if (!newNotificationIds.contains(notification._id)) {
                // Sent less than a week ago if the send date plus one week is still in the future.
                // Sent 3 days ago gives 4 days ahead, so this week; sent 8 days ago gives
                // yesterday, so earlier. A missing date counts as earlier.
                if (notification.getSendDate() != null && notification.getSendDate().plusWeeks(1).isAfterNow()) {
                    thisWeekNotifications.add(notification);
                } else {
                    earlierNotifications.add(notification);
                }
            } else {
                newNotifications.add(notification);
            }
            items.add(notification);
        }

        items.clear();

        // A header is added only for a non-empty section, so an empty input produces an empty
        // list.
        if (!newNotifications.isEmpty()) {
            items.add(context.getString(R.string.common_new));
        }
        items.addAll(newNotifications);
        if (!thisWeekNotifications.isEmpty()) {
            items.add(context.getString(R.string.common_this_week));
        }
        items.addAll(thisWeekNotifications);
        if (!earlierNotifications.isEmpty()) {
            items.add(context.getString(R.string.common_earlier));
        }
        items.addAll(earlierNotifications);
        setItems(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == HEADER_VIEW_TYPE) {
            NotificationHeaderView notificationHeaderView = new NotificationHeaderView(context);
            return new HeaderViewHolder(notificationHeaderView);
        } else if (viewType == NOTIFICATION_VIEW_TYPE) {
            // Rows are MyNotificationView instances, held by MyNotificationsViewHolder.
            MyNotificationView menuItemView = new MyNotificationView(context);
            return new MyNotificationsViewHolder(menuItemView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // Both the holder type and the item type must match, so a pairing of the wrong kinds binds
        // nothing.
        if (holder instanceof HeaderViewHolder && item instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) item;
            ((HeaderViewHolder) holder).view.setText(charSequence);
        } else if (holder instanceof MyNotificationsViewHolder && item instanceof Notification) {
            Notification notification = (Notification) item;
            ((MyNotificationsViewHolder) holder).view.setNotification(notification);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CharSequence) {
            return HEADER_VIEW_TYPE;
        }
        if (item instanceof Notification) {
            return NOTIFICATION_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows take their id from the hash of the notification id string; headers use the base
        // adapter's id.
        Object item = getItem(position);
        if (item instanceof Notification) {
            Notification notification = (Notification) item;
            return notification._id.hashCode();
        }

        return super.getItemId(position);
    }

    private static final class MyNotificationsViewHolder extends RecyclerView.ViewHolder {

        private final MyNotificationView view;

        private MyNotificationsViewHolder(MyNotificationView view) {
            super(view);

            this.view = view;
        }
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final NotificationHeaderView view;

        private HeaderViewHolder(NotificationHeaderView view) {
            super(view);
            this.view = view;
        }
    }
}
