/*
 * Asks the user whether to turn on push notifications for the current community. A caller either
 * uses show(Runnable) to be called back on yes, or sets a cancel listener; both are kept in fields
 * and read only when a button is clicked. On yes, a request sets push-enabled in the membership
 * preferences. When that request answers, a second request fetches the own membership again. The
 * dialog is dismissed before the caller's handler runs.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;

public class EnablePushNotificationsDialog extends AppCompatDialog {

    private Runnable onYesClickedRunnable;
    private View.OnClickListener onCancelClickListener;

    public EnablePushNotificationsDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enable_push_notifications_dialog);

        // Stretches the window to full width and clears the default background, so only the
        // layout's own shape shows.
        getWindow().getAttributes().width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView notificationMessageTextView = findViewById(R.id.notification_message_text_view);
        // Requires a community in DataController, because the message is formatted with its name.
        notificationMessageTextView.setText(getContext().getString(R.string.overview_notification_message, DataController.getInstance().getCommunity().getName()));

        findViewById(R.id.cancel_button).setOnClickListener(new OnCancelClickListener());
        findViewById(R.id.yes_button).setOnClickListener(new OnYesClickListener());
    }

    /**
     * The runnable is stored before showing so that the yes handler can read it. Calling the plain
     * show() leaves any earlier runnable in place.
     */
    public void show(Runnable onYesClickedRunnable) {
        this.onYesClickedRunnable = onYesClickedRunnable;

        show();
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * The response body is ignored; success only triggers the membership reload.
     */
    private final class OnPushEnabledUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        @Override
        public void onResponse(Object response) {
            updateMeMembership();
        }

        private void updateMeMembership() {
            VolleyFeedLoader loader = new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Object>() {
                @Override
                public void onResponse(Object membership) {
                    // the loader has stored the updated membership
                }
            }, EnablePushNotificationsDialog.this.getContext());
            loader.getMeMembership();
        }
    }

    private class OnYesClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The update is sent and the dialog dismissed without waiting for the response. The
            // runnable also runs right away, so it cannot rely on the preference having been saved
            // yet.
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnPushEnabledUpdatedListener(), getContext());
            volleyFeedLoader.updateMembershipPreferences(true);

            dismiss();

            if (onYesClickedRunnable != null) {
                onYesClickedRunnable.run();
            }
        }
    }

    private class OnCancelClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();

            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(view);
            }
        }
    }
}
