/*
 * Shows the tennis court status card on the overview screen, fed either by a widget response or by
 * a court status object. Each setter clears the other source and then redraws the title, status
 * dot, status text, last-change line, bell button and settings button. On construction the card
 * asks the feed loader for existing "COURT_STATUS" followers, and the first follower id becomes
 * the shared followerId that decides which bell is drawn. Tapping the bell either deletes that
 * follower or enables notifications, and the response listeners update followerId and redraw the
 * bell. The settings button opens a settings dialog fragment with whichever source is set.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.allunited.courts.AllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

public class AllUnitedTennisCourtWidget extends FrameLayout {


    private final TextView titleTextView;
    private final IconTextView iconTextView;
    private final TextView notificationsButton;
    private final View settingsButton;

    /**
     * Id of the follower record that subscribes this user to court status notifications. Null
     * means not following, which draws the regular slashed bell and makes the next tap enable
     * notifications.
     */
    @Nullable
    private String followerId;

    /**
     * Set only through setWidget, and setCourtStatus clears it, so after any setter call at most
     * one of this and courtStatus is non-null. Both are null until a setter runs.
     */
    @Nullable
    private AllUnitedTennisCourtWidgetResponse widget;

    @Nullable
    private AppAllUnitedCourtStatus courtStatus;

    public AllUnitedTennisCourtWidget(Context context) {
        this(context, null);
    }

    public AllUnitedTennisCourtWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.allunited_tennis_court_widget, this);

        titleTextView = findViewById(R.id.title_text_view);
        iconTextView = findViewById(R.id.icon_text_view);
        notificationsButton = findViewById(R.id.notifications_button);
        settingsButton = findViewById(R.id.settings_button);

        notificationsButton.setOnClickListener(new OnNotificationsButtonClickListener());
        settingsButton.setOnClickListener(new OnSettingsButtonClickListener());

        // Runs before any setter, and the answer arrives later. It only touches followerId and the
        // bell, so it does not matter whether the data is set before or after it returns.
        loadFollowStatus();
    }

    private void loadFollowStatus() {
        OnFollowStatusLoadedListener listener = new OnFollowStatusLoadedListener();
        // Passes null for the first two arguments and asks only for followers of the
        // "COURT_STATUS" type.
        new VolleyFeedLoader(listener, getContext()).getFollowers(null, null, "COURT_STATUS");
    }

    public void setWidget(@Nullable AllUnitedTennisCourtWidgetResponse widget) {
        this.widget = widget;
        this.courtStatus = null;

        updateContents();
    }

    public void setCourtStatus(@Nullable AppAllUnitedCourtStatus courtStatus) {
        this.courtStatus = courtStatus;
        this.widget = null;

        updateContents();
    }

    private void updateContents() {
        updateTitle();
        updateIcon();
        updateText();
        updateLastChange();
        updateNotificationsButton();
        updateSettingsButton();
    }

    private void updateTitle() {
        // Only the widget response carries a title. A court status source, no source at all, or an
        // empty widget title all hide the title view.
        if (courtStatus != null || widget == null) {
            titleTextView.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(widget.title)) {
                titleTextView.setVisibility(GONE);
            } else {
                titleTextView.setVisibility(VISIBLE);
                titleTextView.setText(widget.title);
            }
        }
    }

    private void updateIcon() {
        int color;
        // The widget status is checked before the court status for each colour. OPEN gives green
        // and OTHER gives yellow, and anything else, including no source, gives red. Example: with
        // courtStatus set to OTHER, widget is null, so the first three tests fail and the fourth
        // picks yellow.
        if (widget != null && widget.status == AllUnitedCourtStatus.OPEN) {
            color = getResources().getColor(R.color.txtGreen);
        } else if (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OPEN) {
            color = getResources().getColor(R.color.txtGreen);
        } else if (widget != null && widget.status == AllUnitedCourtStatus.OTHER) {
            color = getResources().getColor(R.color.btnPrimaryYellow);
        } else if (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OTHER) {
            color = getResources().getColor(R.color.btnPrimaryYellow);
        } else {
            color = getResources().getColor(R.color.txtRed);
        }

        iconTextView.setIconText(R.string.fa_circle);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(color);
        // mutate() gives this view its own drawable state, so recolouring the oval background does
        // not change other views that use the same resource. If the background is not a
        // GradientDrawable, only the glyph colour changes.
        Drawable drawable = iconTextView.getIconBackground().mutate();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(ColorHelper.applyAlpha(color, 59));
        }
    }

    private void updateText() {
        // Court status text wins when it is non-empty, and otherwise the widget text is used. When
        // neither branch applies, the title text keeps whatever it showed before.
        if (courtStatus != null && !TextUtils.isEmpty(courtStatus.currentVisibleText)) {
            iconTextView.setTitleText(courtStatus.currentVisibleText);
        } else if (widget != null ) {
            iconTextView.setTitleText(widget.text);
        }
    }

    private void updateLastChange() {
        DateTime lastChange = null;
        if (courtStatus != null) {
            lastChange = courtStatus.lastChange;
        } else if (widget != null) {
            lastChange = widget.getLastChange();
        }

        // An empty string clears any earlier description when neither source has a last-change
        // date.
        if (lastChange == null) {
            iconTextView.setDescriptionText("");
        } else {
            // Produces the localized "last modified" label, a colon, and the date formatted by
            // DateHelper and lower-cased with Locale.ROOT.
            String description = getContext().getString(R.string.common_last_modified) + ": " + DateHelper.formatDate(getContext(), lastChange).toLowerCase(Locale.ROOT);
            iconTextView.setDescriptionText(description);
        }
    }

    private void updateNotificationsButton() {
        // The bell is shown only for accounts with the "user" role when the community has a
        // NOTIFICATIONS module. A solid bell means following, and a regular bell-slash means not
        // following.
        if (SocieAuthHandler.getInstance().hasRole("user") && ModuleHelper.hasModuleType("NOTIFICATIONS")) {
            notificationsButton.setVisibility(VISIBLE);

            if (followerId != null) {
                notificationsButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
                notificationsButton.setText(getContext().getString(R.string.fa_bell));
            } else {
                notificationsButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_regular));
                notificationsButton.setText(getContext().getString(R.string.fa_bell_slash));
            }
        } else {
            notificationsButton.setVisibility(GONE);
        }
    }

    private void updateSettingsButton() {
        if ((widget != null && widget.canEdit) || (courtStatus != null && courtStatus.canEdit)) {
            settingsButton.setVisibility(VISIBLE);
        } else {
            settingsButton.setVisibility(GONE);
        }
    }

    private final class OnFollowStatusLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {
        private OnFollowStatusLoadedListener() {
            super(AllUnitedTennisCourtWidget.this.getContext());
        }

        @Override
        public void onResponse(Follower... followers) {
            // Only the first follower is used, and only when the member's preferences have push
            // enabled. Otherwise followerId is cleared, but the bell is not redrawn in that
            // branch.
            if (followers != null && followers.length > 0 && DataController.getInstance().getMeMembership() != null && DataController.getInstance().getMeMembership().getPreferences() != null && DataController.getInstance().getMeMembership().getPreferences().isPushEnabled()) {
                followerId = followers[0].get_id();
                updateNotificationsButton();
            } else {
                followerId = null;
            }
        }
    }

    private class OnNotificationsButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The bell acts as a toggle. If there is a follower id, the follower is deleted. If
            // not, notifications are enabled through NotificationHelper, and the listener receives
            // the new record.
            if (followerId != null) {
                OnFollowDisabledListener listener = new OnFollowDisabledListener();
                new VolleyFeedLoader(listener, getContext())
                        .deleteFollower(followerId);
            } else {
                NotificationHelper.enableNotifications(
                        getContext(), null, "COURT_STATUS", new OnFollowEnabledListener());
            }
        }
    }

    private final class OnFollowEnabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {
        private OnFollowEnabledListener() {
            super(AllUnitedTennisCourtWidget.this.getContext());
        }

        @Override
        public void onResponse(KeyId result) {
            // Stores the new follower id so that the next tap deletes it, then redraws the bell as
            // solid.
            followerId = result.get_id();
            updateNotificationsButton();

            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.overview_court_status_follow));
            UtilAnalytics.logEvent(getContext(), "Tennis Court Status Follow");
        }
    }

    private final class OnFollowDisabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        private OnFollowDisabledListener() {
            super(AllUnitedTennisCourtWidget.this.getContext());
        }

        @Override
        public void onResponse(Void result) {
            // Clears the id so that the next tap enables notifications again.
            followerId = null;
            updateNotificationsButton();

            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.overview_court_status_unfollow));
            UtilAnalytics.logEvent(getContext(), "Tennis Court Status Unfollow");
        }
    }

    private class OnSettingsButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Both sources are passed as they are, so one of them is null whenever a setter has
            // run.
            AllUnitedTennisCourtSettingsFragment fragment = AllUnitedTennisCourtSettingsFragment.newInstance(
                    widget, courtStatus);

            // If we're connected to an activity, we can show the dialog
            Activity activity = Util.getActivityByContext(getContext());
            if (activity instanceof FragmentActivity) {
                // Shown under the tag "NEW_ALBUM". Nothing opens when the context does not resolve
                // to a FragmentActivity.
                fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "NEW_ALBUM");
            }
        }
    }

}
