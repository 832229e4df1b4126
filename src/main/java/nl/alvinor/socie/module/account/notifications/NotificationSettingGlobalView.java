/*
 * A row whose switch controls the global push preference of the own membership, starting from the
 * value stored in DataController. Flipping it disables the switch, sends a preference update and
 * tells an optional outer listener at once. When the update succeeds, the own membership is
 * reloaded and the notifications module type is marked for update. The switch is enabled again
 * only when that reload answers, so one toggle makes two requests in sequence.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Membership;

public class NotificationSettingGlobalView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private final SwitchMaterial enabledSwitch;

    public NotificationSettingGlobalView(@NonNull Context context) {
        this(context, null);
    }

    public NotificationSettingGlobalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        setBackgroundColor(getResources().getColor(R.color.white));

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(spacing, spacing, spacing, spacing);

        // Construction needs a community and an own membership with preferences in DataController;
        // the switch starts from that membership's push flag.
        String communityName = DataController.getInstance().getCommunity().getName();

        String nameText = context.getString(R.string.notifications_settings_name);
        TextView nameTextView = findViewById(R.id.title_text_view);

        nameTextView.setText(nameText);
        nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        String subText = context.getString(R.string.notifications_settings_sub, communityName);
        TextView subTextView = findViewById(R.id.description_text_view);

        subTextView.setText(subText);
        subTextView.setVisibility(View.VISIBLE);

        boolean pushEnabled = DataController.getInstance().getMeMembership().getPreferences().isPushEnabled();
        enabledSwitch = findViewById(R.id.enabled_switch);

        enabledSwitch.setChecked(pushEnabled);
        // The listener is attached after setChecked, so setting the initial state sends no update
        // request.
        enabledSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The switch stays disabled until the membership reload answers, so the user cannot flip
        // it again while a request is pending.
        compoundButton.setEnabled(false);

        OnPushEnabledUpdatedListener onPushEnabledUpdatedListener = new OnPushEnabledUpdatedListener(compoundButton.getContext());
        new VolleyFeedLoader(onPushEnabledUpdatedListener, compoundButton.getContext()).updateMembershipPreferences(checked);

        // The outer listener gets the requested value immediately, not after the server confirms.
        // The settings fragment uses it to show or hide the module list.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * The loaded membership is not read here; the only effect is to re-enable the switch.
     */
    private final class OnMeMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {

        private OnMeMembershipLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Membership membership) {
            enabledSwitch.setEnabled(true);
        }
    }

    /**
     * Keeps the context it was given for the reload loader, while the reload's listener is built
     * with the view's own context.
     */
    private final class OnPushEnabledUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private final Context context;

        private OnPushEnabledUpdatedListener(Context context) {
            super(context);

            this.context = context;
        }

        @Override
        public void onResponse(Object response) {
            updateMeMembership();

            // Sets a shared marker in DataController that names the notifications module type for
            // update.
            DataController.getInstance().setModuleTypeToUpdate("NOTIFICATIONS");
        }

        private void updateMeMembership() {
            OnMeMembershipLoadedListener onMemberLoadedListener = new OnMeMembershipLoadedListener(NotificationSettingGlobalView.this.getContext());
            VolleyFeedLoader loader = new VolleyFeedLoader(onMemberLoadedListener, context);
            loader.getMeMembership();
        }
    }

}
