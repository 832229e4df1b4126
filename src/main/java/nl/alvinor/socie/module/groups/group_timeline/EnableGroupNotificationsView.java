/*
 * Shows a card asking the member to turn on notifications for a group's moments module. The ignore
 * button and a successful enable request both end the same way: they store the current time in the
 * default shared preferences under a key built from the member's membership id and the module id,
 * then ask the enclosing GroupTimelineFragment to reload the group. The enable path does this only
 * after the follower request returns, and it also logs an analytics event. setGroupMomentsModuleId
 * should be called before either button is tapped, because the request and the preference key both
 * read that field.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

public class EnableGroupNotificationsView extends FrameLayout {

    private final IconTextView iconTextView;
    /**
     * Set from outside through setGroupMomentsModuleId and read only when a button is tapped or
     * the enable request succeeds.
     */
    private String groupMomentsModuleId;

    public EnableGroupNotificationsView(Context context) {
        this(context, null);
    }

    public EnableGroupNotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.enable_group_notifications_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconText(R.string.fa_bell);
        iconTextView.setTitleText(R.string.overview_notification_title);
        iconTextView.setDescriptionText(R.string.groups_notification_message);

        findViewById(R.id.ignore_button).setOnClickListener(v -> {
            setPromptDate();
            reloadGroup();
        });

        // The card is not dismissed by the tap itself; only OnFollowerEnabledListener records the
        // prompt date and reloads, once the response arrives.
        findViewById(R.id.enable_button).setOnClickListener(v -> new VolleyFeedLoader(new OnFollowerEnabledListener(), getContext()).setFollower(groupMomentsModuleId, "CONTENT"));
    }

    public void setIconColor(@ColorInt int iconColor) {
        // Colors that ColorHelper does not judge dark are swapped for btnPrimaryBlue before they
        // tint both the icon and its background.
        if (!ColorHelper.isDarkColor(iconColor)) {
            iconColor = getResources().getColor(R.color.btnPrimaryBlue);
        }

        iconTextView.setIconTextColor(iconColor);

        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_blue_oval);

        if (background != null) {
            // mutate() gives this view its own drawable state, so recoloring does not change other
            // drawables loaded from the same resource.
            background = background.mutate();

            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(ColorHelper.applyAlpha(iconColor, 31));

                // The background is replaced only when the resource is a GradientDrawable;
                // otherwise the oval set in the constructor stays as it was.
                iconTextView.setIconBackground(background);
            }
        }
    }

    public void setGroupMomentsModuleId(String groupMomentsModuleId) {
        this.groupMomentsModuleId = groupMomentsModuleId;
    }

    private void setPromptDate() {
        Membership membership = DataController.getInstance().getMeMembership();

        if (membership != null) {
            // The key joins the membership id, a fixed suffix and the module id, so each member
            // keeps one timestamp per module, in epoch milliseconds; with no membership nothing is
            // stored.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(membership.get_id() + "_group_notification_prompted" + groupMomentsModuleId, DateTime.now().getMillis()).apply();
        }
    }

    /**
     * A non-static inner class, so the callback can reach this view's context, setPromptDate and
     * reloadGroup.
     */
    private class OnFollowerEnabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        @Override
        public void onResponse(KeyId response) {
            setPromptDate();
            reloadGroup();

            UtilAnalytics.logEvent(getContext(), "Module Follow");
        }
    }

    private void reloadGroup() {
        try {
            // FragmentManager.findFragment throws IllegalStateException when the view is not
            // inside a fragment; that case is reported to Crashlytics instead of crashing the
            // click handler.
            Fragment fragment = FragmentManager.findFragment(this);

            // Any other host fragment is left alone, so the card stays until the next reload.
            if (fragment instanceof GroupTimelineFragment) {
                ((GroupTimelineFragment) fragment).loadGroup();
            }
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
