/*
 * Shows a notice that the app may not post notifications, naming the current community. When some
 * activity can resolve the system's app notification settings intent, the whole view becomes
 * tappable to open that screen for this app, and a chevron is shown as a hint.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;

public class NoNotificationsAccessView extends FrameLayout {

    public NoNotificationsAccessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.no_notifications_access_view, this);

        final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // If no activity can handle the intent, the view stays non-clickable and the chevron keeps
        // the visibility set in its layout.
        boolean hasApplicationDetailsSettings = !getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        if (hasApplicationDetailsSettings) {
            setOnClickListener(view -> {
                // Extras are put on the one shared intent at click time, so repeated clicks
                // overwrite the same keys. The package goes in under both a literal key and the
                // standard extra key.
                intent.putExtra("app_package", getContext().getPackageName());
                intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());

                getContext().startActivity(intent);
            });

            View chevronIconView = findViewById(R.id.no_notifications_access_chevron_icon_view);
            chevronIconView.setVisibility(View.VISIBLE);
        }

        TextView noNotificationsAccessTextView = findViewById(R.id.no_notifications_access_text_view);

        noNotificationsAccessTextView.setText(getContext().getString(R.string.notifications_no_notifications_access_android, DataController.getInstance().getCommunity().getName()));
    }
}
