/*
 * A row with a switch that follows or unfollows one module for content notifications. Follow state
 * lives in a map from module id to follower id, which the owning screen shares by reference; a
 * non-null entry means the module is followed. Switching on posts a follower and stores the
 * returned id, and switching off deletes the stored follower and stores null. updateView rebuilds
 * the text and the switch position from the module type and that map. It detaches the listener
 * while it sets the switch, so changes made in code send no requests.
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

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class NotificationSettingModuleView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private final TextView nameTextView;
    private final TextView subTextView;
    private final SwitchMaterial enabledSwitch;

    private Module module;
    /**
     * This map is not copied, so writes through setFollowerId change the caller's map. It must be
     * mutable and non-null whenever a module is set.
     */
    private Map<String, String> moduleIdsWithFollowerIds;

    public NotificationSettingModuleView(@NonNull Context context) {
        this(context, null);
    }

    public NotificationSettingModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null, null);
    }

    public NotificationSettingModuleView(@NonNull Context context, Module module, Map<String, String> moduleIdsWithFollowerIds) {
        this(context, null, module, moduleIdsWithFollowerIds);
    }

    public NotificationSettingModuleView(@NonNull Context context, @Nullable AttributeSet attrs, Module module, Map<String, String> moduleIdsWithFollowerIds) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        setBackgroundColor(getResources().getColor(R.color.white));

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(spacing, spacing, spacing, spacing);

        this.moduleIdsWithFollowerIds = moduleIdsWithFollowerIds;

        nameTextView = findViewById(R.id.title_text_view);

        nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        subTextView = findViewById(R.id.description_text_view);
        subTextView.setVisibility(View.VISIBLE);

        enabledSwitch = findViewById(R.id.enabled_switch);

        // The module is set before the listener is attached, so filling the name text cannot
        // trigger a request.
        setModule(module);

        enabledSwitch.setOnCheckedChangeListener(this);
        // Posting defers the first fill until construction has returned, so a module or map passed
        // through the setters right after construction is picked up.
        post(this::updateView);
    }

    public void setModule(Module module) {
        this.module = module;

        if (module != null) {
            nameTextView.setText(module.getName());
        }
    }

    public void setModuleIdsWithFollowerIds(Map<String, String> moduleIdsWithFollowerIds) {
        this.moduleIdsWithFollowerIds = moduleIdsWithFollowerIds;
    }

    public void setNameText(int textResId) {
        nameTextView.setText(textResId);
    }

    /**
     * Returns null when there is no module, or when the map has no entry or a null entry for its
     * id; all three cases read as not followed.
     */
    @Nullable
    private String getFollowerId() {
        return (module != null) ? moduleIdsWithFollowerIds.get(module.get_id()) : null;
    }

    /**
     * Assumes a module is set. Stores the id, or null for an unfollow, and refreshes the row.
     */
    private void setFollowerId(String followerId) {
        moduleIdsWithFollowerIds.put(module.get_id(), followerId);

        updateView();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The switch stays disabled until the follow or unfollow response arrives.
        compoundButton.setEnabled(false);

        if (checked) {
            OnSetFollowerListener onSetFollowerListener = new OnSetFollowerListener(getContext());
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onSetFollowerListener, getContext());

            volleyFeedLoader.setFollower(module.get_id(), "CONTENT");

            // When the own membership has push turned off, the push dialog is offered right after
            // the follow request is sent, with no yes or cancel handlers.
            Membership meMembership = DataController.getInstance().getMeMembership();
            if (meMembership != null && meMembership.getPreferences() != null && !meMembership.getPreferences().isPushEnabled()) {
                new EnablePushNotificationsDialog(getContext()).show();
            }
        } else {
            OnDeleteFollowerListener onDeleteFollowerListener = new OnDeleteFollowerListener(getContext());
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onDeleteFollowerListener, getContext());

            // Deletes by the id currently in the map; if none is stored, null is passed.
            volleyFeedLoader.deleteFollower(getFollowerId());
        }
    }

    /**
     * Birthdays modules get a fixed text. Every other type fills the generic text with a word for
     * its content type.
     */
    public void updateView() {
        String descriptionText = null;

        if (module != null && "BIRTHDAYS".equalsIgnoreCase(module.getType())) {
            descriptionText = getContext().getString(R.string.notifications_settings_receive_birthday_notifications);
        } else {
            String contentType = getContentType();
            descriptionText = getContext().getString(R.string.notifications_settings_receive_notification, contentType);
        }

        subTextView.setText(descriptionText);

        // The listener is removed while the switch is set, so a state that comes from the map does
        // not fire onCheckedChanged and send a request.
        enabledSwitch.setOnCheckedChangeListener(null);

        enabledSwitch.setChecked(null != getFollowerId());

        enabledSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Types are matched ignoring case, so "media" yields the albums word. A null module, a null
     * type or an unlisted type falls back to the posts word, the same result as "MOMENTS".
     */
    private String getContentType() {
        if (module != null) {
            if (module.getType() != null) {
                if (module.getType().equalsIgnoreCase("NEWS")) {
                    return getContext().getString(R.string.common_type_news);
                }

                if (module.getType().equalsIgnoreCase("DOCUMENTS")) {
                    return getContext().getString(R.string.common_type_documents);
                }

                if (module.getType().equalsIgnoreCase("SURVEYS")) {
                    return getContext().getString(R.string.common_type_surveys);
                }

                if (module.getType().equalsIgnoreCase("MEDIA")) {
                    return getContext().getString(R.string.common_type_albums);
                }

                if (module.getType().equalsIgnoreCase("MOMENTS")) {
                    return getContext().getString(R.string.common_type_posts);
                }
            }
        }

        return getContext().getString(R.string.common_type_posts);
    }

    private final class OnSetFollowerListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        private OnSetFollowerListener(Context context) {
            super(context);
        }

        /**
         * Stores the new follower id, which also refreshes the row, then re-enables the switch and
         * logs a follow event.
         */
        @Override
        public void onResponse(KeyId keyId) {
            setFollowerId(keyId.get_id());
            updateView();

            enabledSwitch.setEnabled(true);

            UtilAnalytics.logEvent(NotificationSettingModuleView.this.getContext(), "Module Follow");
        }
    }

    private final class OnDeleteFollowerListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnDeleteFollowerListener(Context context) {
            super(context);
        }

        /**
         * Stores null as the follower id so the row reads as not followed, then re-enables the
         * switch and logs an unfollow event.
         */
        @Override
        public void onResponse(Void v) {
            setFollowerId(null);
            updateView();

            enabledSwitch.setEnabled(true);

            UtilAnalytics.logEvent(NotificationSettingModuleView.this.getContext(), "Module Unfollow");
        }
    }
}
