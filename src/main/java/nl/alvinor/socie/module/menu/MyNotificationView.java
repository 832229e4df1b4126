package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Notification;

/**
 * Row for one notification. A click opens it, and a long press opens its context menu.
 */
public class MyNotificationView extends FrameLayout implements View.OnClickListener {
    private Notification notification;

    public MyNotificationView(Context context) {
        super(context);
        inflate(context, R.layout.my_notification_view, this);

        setOnClickListener(this);
        // Returns false when no notification is set yet, so the long press is not consumed.
        setOnLongClickListener(v -> {
            if (notification == null) {
                return false;
            }
            // After a context menu action, the list is reloaded only when this row sits inside
            // MyNotificationsFragment.
            NotificationViewHelper.openContextMenu(getContext(), notification._id, () -> {
                Fragment parentFragment = ViewHelper.getFragment(MyNotificationView.this);
                if (parentFragment instanceof MyNotificationsFragment) {
                    ((MyNotificationsFragment)parentFragment).loadNotifications();
                }
            });
            return true;
        });
    }

    public void setNotification(Notification notification) {
        this.notification = notification;

        updateView();
    }

    private void updateView() {
        NotificationView notificationView = findViewById(R.id.notification_view);
        notificationView.setNotification(notification);
    }

    @Override
    public void onClick(View v) {
        NotificationHelper.openNotification(getContext(), notification, true);
    }
}
