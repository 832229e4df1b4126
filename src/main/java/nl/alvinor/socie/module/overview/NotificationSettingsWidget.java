/*
 * Prompts the user to review notification settings, with an ignore button and a settings button.
 * Either button stores the current time under a key for the current membership and then asks the
 * overview to rebuild its widgets. The settings button also navigates to the notification settings
 * screen before doing that.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

public class NotificationSettingsWidget extends FrameLayout {

    public NotificationSettingsWidget(Context context) {
        super(context);

        inflate(context, R.layout.notification_settings_widget, this);

        IconTextView iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setIconText(R.string.fa_bell);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtBlue));
        iconTextView.setTitleText(R.string.overview_notification_settings_title);
        iconTextView.setDescriptionText(R.string.overview_notification_settings_message);

        findViewById(R.id.ignore_button).setOnClickListener(new OnIgnoreButtonClickListener());
        findViewById(R.id.notifications_settings_button).setOnClickListener(new OnNotificationsSettingsButtonClickListener());
    }

    private class OnIgnoreButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The time is stored before the refresh, so the rebuilt overview can read the new
            // prompt time.
            updateNotificationSettingsTime();
            OverviewFragment.updateWidgets(getContext());
        }
    }

    private class OnNotificationsSettingsButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Navigation starts first. Then the prompt time is recorded and the overview
            // refreshed, as on ignore.
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
            updateNotificationSettingsTime();
            OverviewFragment.updateWidgets(getContext());
        }

    }

    private void updateNotificationSettingsTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor edit = preferences.edit();
        // The key is the membership id followed by "_notification_settings_prompted", and the
        // value is the current time in epoch milliseconds. This needs a current membership to be
        // loaded.
        edit.putLong(DataController.getInstance().getMeMembership().get_id() + "_notification_settings_prompted", DateTime.now().getMillis());
        // apply() writes to disk in the background. The in-memory preferences already hold the new
        // value when updateWidgets runs.
        edit.apply();
    }

}
