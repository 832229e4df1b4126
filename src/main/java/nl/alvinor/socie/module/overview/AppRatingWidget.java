/*
 * Shows a card asking the user to rate the app, with a star icon and fixed title and message. Both
 * buttons store the next prompt time in the default shared preferences under "app_rating_prompt"
 * and then ask OverviewFragment to refresh its widgets. Rating opens the store page for the app's
 * base package name and pushes the next prompt a year out, while ignoring pushes it a month out.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

public class AppRatingWidget extends FrameLayout {

    public AppRatingWidget(Context context) {
        super(context);

        inflate(context, R.layout.app_rating_widget, this);

        IconTextView iconTextView = findViewById(R.id.icon_text_view);

        iconTextView.setIconText(R.string.fa_star);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(context, R.color.txtBlue));

        iconTextView.setTitleText(R.string.overview_app_rating_title);
        iconTextView.setDescriptionText(R.string.overview_app_rating_message);

        findViewById(R.id.ignore_button).setOnClickListener(new OnIgnoreButtonClickListener());
        findViewById(R.id.rate_button).setOnClickListener(new OnRateButtonClickListener());
    }

    private void setNextPromptDateTime(DateTime dateTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as epoch milliseconds. apply() updates the in-memory preferences at once and
        // writes to disk in the background.
        editor.putLong("app_rating_prompt", dateTime.getMillis());
        editor.apply();
    }

    private void openPlayStoreUrl() {
        // Builds the store details URL from the base package name, so the link names that package
        // rather than any build variant.
        String url = "http://play.google.com/store/apps/details?id=" + Util.getBasePackageName(getContext());
        ActionHelper.openUrlExternal(getContext(), url);

        // Schedule for a year from now. If the user ignores the popup, they might get it again
        // in a month.
        setNextPromptDateTime(DateTime.now().plusYears(1));

        // Called after the preference is written so that the widget refresh sees the new prompt
        // time.
        OverviewFragment.updateWidgets(getContext());
    }

    private class OnIgnoreButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Schedule for a month from now
            setNextPromptDateTime(DateTime.now().plusMonths(1));

            // Refreshes only after the one-month time is stored, for the same reason as after
            // rating.
            OverviewFragment.updateWidgets(getContext());
        }
    }

    private class OnRateButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            openPlayStoreUrl();
        }
    }

}
