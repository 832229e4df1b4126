/*
 * Shows a prompt row asking the user to turn on push notifications, with an ignore button and an
 * enable button. Ignoring stores the dismissal time for the current membership in the default
 * shared preferences, then asks the overview to rebuild its widgets. Enabling sends a membership
 * preferences update. Once that succeeds, it refreshes the widgets at once and again after the
 * current membership has been reloaded.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

/**
 * All setup happens in the constructor, and the overview adapter never binds data to this view.
 */
public class PushNotificationWidget extends FrameLayout {

	public PushNotificationWidget(@NonNull final Context context) {
		super(context);

		inflate(context, R.layout.push_notification_widget, this);

		// Setup instruction views
		final IconTextView iconTextView = findViewById(R.id.icon_text_view);
		iconTextView.setIconText(R.string.fa_bell);
		iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
		iconTextView.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtBlue));
		iconTextView.setTitleText(R.string.overview_notification_title);
		// The description string takes the app name as its format argument.
		iconTextView.setDescriptionText(context.getString(R.string.overview_notification_message, context.getString(R.string.app_name)));

		findViewById(R.id.ignore_button).setOnClickListener(new OnIgnoreButtonClickListener());
		findViewById(R.id.enable_button).setOnClickListener(new OnEnableButtonClickListener());
	}

	private class OnIgnoreButtonClickListener implements OnClickListener {

		@Override
		public void onClick(final View v) {
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			// The key joins the current membership id with a fixed suffix, so each membership
			// keeps its own dismissal time in epoch milliseconds.
			editor.putLong(DataController.getInstance().getMeMembership().get_id() + "_notification_prompted", DateTime.now().getMillis());
			// apply writes to disk asynchronously, but the in-memory preferences already hold the
			// value, so the refresh below can read it.
			editor.apply();

			OverviewFragment.updateWidgets(getContext());
		}
	}

	private class OnEnableButtonClickListener implements OnClickListener {

		@Override
		public void onClick(final View v) {
			// Enable push notifications
			final OnMembershipPreferencesUpdatedListener updatedListener = new OnMembershipPreferencesUpdatedListener();
			// Passing true requests the preference update. No widget refresh happens here, only in
			// the listener's response callback.
			new VolleyFeedLoader(updatedListener, getContext()).updateMembershipPreferences(true);
		}
	}

	private final class OnMembershipPreferencesUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

		private OnMembershipPreferencesUpdatedListener() {
			super(PushNotificationWidget.this.getContext());
		}

		@Override
		public void onResponse(final Object response) {
			// Update the stored membership
			new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Object>(PushNotificationWidget.this.getContext()) {
				@Override
				public void onResponse(final Object membershipResponse) {
					OverviewFragment.updateWidgets(PushNotificationWidget.this.getContext());
				}
			}, PushNotificationWidget.this.getContext()).getMeMembership();

			// This refresh does not wait for the membership reload started above. When that reload
			// responds, its callback refreshes the widgets a second time.
			OverviewFragment.updateWidgets(PushNotificationWidget.this.getContext());
		}
	}
}
