/*
 * Shows a full-screen help sheet about finding an app and getting access to it, with actions to
 * search for apps, create an app and log out. onViewCreated reads the signed-in user's email and
 * the app type once, before any view is touched. It then wires the toolbar, the close button and
 * the three action buttons. Next it fills seven text views from one of two sets of string
 * resources, chosen by whether the app type is CHURCH, with the email inserted as a format
 * argument in some of them. It ends by logging the screen for analytics.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppType;
import nl.alvinor.socie.module.account.OnLogoutClickListener;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.IconChevronTextView;

public class HelpFragment extends AbstractBottomSheetFullScreen {

	@Nullable
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view is discarded; super is still called so its own setup runs.
		// attachToRoot is false because the framework attaches the returned view itself.
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.help_fragment, container, false);
	}

	@Override
	public void onViewCreated (@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setCancelable(true);

		final String userEmail = SocieAuthHandler.getInstance().getUserEmail();
		final AppType appType = Util.getAppType(getContext());

		BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitleText(R.string.common_help);
		// The left toolbar text is cleared and the right side hidden, so the close button below is
		// the sheet's own dismiss control.
		toolbar.setLeftText(null);
		toolbar.setRightVisibility(false);

		view.findViewById(R.id.close_button).setOnClickListener(v -> cancel());

		final TextView findAppTextView = view.findViewById(R.id.help_find_app_text_view);
		final TextView toGetAccessTextView = view.findViewById(R.id.to_get_access_text_view);
		final TextView emailUnknownTextView = view.findViewById(R.id.help_email_unknown_text_view);
		final TextView searchDescriptionTextView = view.findViewById(R.id.help_search_description_text_view);

		// set button texts
		IconChevronTextView searchForAppsButton = view.findViewById(R.id.search_for_apps_button);
		searchForAppsButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
		searchForAppsButton.setIconText(R.string.fa_search);
		searchForAppsButton.setText(Util.getSearchForReadableAppType(getContext()));
		// The sheet is cancelled first so it does not stay on top of the search screen opened
		// next.
		searchForAppsButton.setOnClickListener(v -> {
			cancel();
			NavigationHelper.navigate(getContext(), R.id.search_apps_fragment);
		});
		// The button is fully configured but hidden for CHURCH apps, so only the other app types
		// can use it.
		if (appType == AppType.CHURCH) {
			searchForAppsButton.setVisibility(View.GONE);
		}

		String createYourOwnAppText = MyAppsHelper.getCreateYourOwnAppText(getContext());
		ViewGroup createYourOwnAppLayout = view.findViewById(R.id.create_app_view_group);

		// TextUtils.isEmpty treats both null and "" as empty, so the create-your-own-app group is
		// hidden in either case. MyAppsAddBottomSheet and MyAppsFooterView check only for null.
		if (TextUtils.isEmpty(createYourOwnAppText)) {
			createYourOwnAppLayout.setVisibility(View.GONE);
		} else {
			IconChevronTextView createYourOwnAppButton = view.findViewById(R.id.create_app_button);
			createYourOwnAppButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
			createYourOwnAppButton.setIconText(R.string.fa_tools);
			createYourOwnAppButton.setText(createYourOwnAppText);
			createYourOwnAppButton.setOnClickListener(view1 -> Util.openDemoWebsite(getContext()));
		}

		final TextView receivedInviteTextView = view.findViewById(R.id.help_received_invite_text_view);
		final TextView differentEmailTextView = view.findViewById(R.id.different_email_text_view);

		// One red color is shared by the log-off icon and its label.
		int txtRed = getResources().getColor(R.color.txtRed);

		IconChevronTextView logOffButton = view.findViewById(R.id.log_off_button);
		logOffButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
		logOffButton.setIconText(R.string.fa_sign_out_alt);
		logOffButton.setIconTextColor(txtRed);
		logOffButton.setText(R.string.user_account_btn_logout);
		logOffButton.setTextColor(txtRed);
		logOffButton.setOnClickListener(new OnLogoutClickListener());

		final TextView searchTitleTextView = view.findViewById(R.id.search_title_text_view);

		// Both branches fill the same seven views, and the CHURCH branch uses the _scipio
		// variants. The email is a format argument for the find description and the search title
		// in this branch. In the other branch it goes into the find description and the
		// different-email text, while the search title takes no argument.
		if (appType == AppType.CHURCH) {
			findAppTextView.setText(R.string.user_memberships_help_find_app_scipio);
			toGetAccessTextView.setText(getString(R.string.user_memberships_help_find_description_scipio, userEmail));
			emailUnknownTextView.setText(R.string.user_memberships_help_email_unknown_scipio);
			searchDescriptionTextView.setText(R.string.user_memberships_help_search_description_scipio);
			receivedInviteTextView.setText(R.string.user_memberships_help_received_invite_scipio);
			differentEmailTextView.setText(getString(R.string.user_memberships_help_different_email_scipio));
			searchTitleTextView.setText(getString(R.string.user_memberships_help_search_title_scipio, userEmail));
		} else {
			findAppTextView.setText(R.string.user_memberships_help_find_app);
			toGetAccessTextView.setText(getString(R.string.user_memberships_help_find_description, userEmail));
			emailUnknownTextView.setText(R.string.user_memberships_help_email_unknown);
			searchDescriptionTextView.setText(R.string.user_memberships_help_search_description);
			receivedInviteTextView.setText(R.string.user_memberships_help_received_invite);
			differentEmailTextView.setText(getString(R.string.user_memberships_help_different_email, userEmail));
			searchTitleTextView.setText(R.string.user_memberships_help_search_title);
		}

		// The screen name is a fixed key, the same for both app types.
		UtilAnalytics.logScreen(getContext(), "COMMUNITIES_HELP");
	}
}
