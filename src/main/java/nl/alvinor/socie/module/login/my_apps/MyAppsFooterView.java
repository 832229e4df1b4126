/*
 * Builds the footer under the app list: buttons to search for apps, enter an invite code, view
 * membership requests, create an app and get help. All wiring happens in the constructor, so each
 * button's visibility is fixed when the view is created, from MyAppsHelper, the package name and
 * the create-app text. The invite-code and help dialogs are shown through the child fragment
 * manager of the fragment that hosts the clicked view.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.IconChevronTextView;

public class MyAppsFooterView extends FrameLayout {

	public MyAppsFooterView (Context context) {
		this(context, null);
	}

	public MyAppsFooterView (Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.my_apps_footer_view, this);

		final String createYourOwnAppText = MyAppsHelper.getCreateYourOwnAppText(context);

		IconChevronTextView searchForAppsButton = findViewById(R.id.search_for_apps_button);
		searchForAppsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
		searchForAppsButton.setIconText(R.string.fa_search);
		searchForAppsButton.setText(Util.getSearchForReadableAppType(context));
		searchForAppsButton.setOnClickListener(view -> {
			// Unlike HelpFragment, it navigates without cancelling anything first, because the
			// footer is a list row, not a dialog.
			NavigationHelper.navigate(context, R.id.search_apps_fragment);
		});

		IconChevronTextView enterInviteCodeButton = findViewById(R.id.enter_invite_code_button);
		enterInviteCodeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
		enterInviteCodeButton.setIconText(R.string.fa_laptop_code);
		enterInviteCodeButton.setText(R.string.user_memberships_enter_code);
		enterInviteCodeButton.setOnClickListener(view -> {
			// If no hosting fragment is found for the view, the tap does nothing.
			Fragment fragment = ViewHelper.getFragment(view);

			if (fragment != null) {
				InviteDialogFragment.newEnterInviteCodeInstance().show(fragment.getChildFragmentManager(), "");
			}
		});

		if (! MyAppsHelper.isEnterInviteCodeVisible(getContext())) {
			enterInviteCodeButton.setVisibility(GONE);
		}

		IconChevronTextView membershipRequestsButton = findViewById(R.id.membership_requests_button);
		membershipRequestsButton.setBackgroundResource(R.drawable.white_selector_background);
		membershipRequestsButton.setIconText(R.string.fa_inbox_out);
		membershipRequestsButton.setText(R.string.groups_member_requests);
		membershipRequestsButton.setOnClickListener(view -> {
			NavigationHelper.navigate(getContext(), R.id.membership_requests_fragment);
		});

		// The match ignores case. For any other base package the button keeps the visibility set
		// in the inflated layout.
		if (StringHelper.equalsIgnoreCase(Util.getBasePackageName(getContext()), "nl.alvinor.socie")) {
			membershipRequestsButton.setVisibility(VISIBLE);
		}

		IconChevronTextView createYourOwnAppButton = findViewById(R.id.create_your_own_app_button);
		createYourOwnAppButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
		createYourOwnAppButton.setIconText(R.string.fa_tools);
		// The text is set even when it is null; the check below then hides the button.
		createYourOwnAppButton.setText(createYourOwnAppText);
		createYourOwnAppButton.setOnClickListener(view -> Util.openDemoWebsite(context));

		if (createYourOwnAppText == null) {
			createYourOwnAppButton.setVisibility(GONE);
		}

		IconChevronTextView helpButton = findViewById(R.id.help_button);
		helpButton.setBackground(ContextCompat.getDrawable(context, R.drawable.white_selector_background));
		helpButton.setIconText(R.string.fa_info_circle);
		helpButton.setText(R.string.common_need_help);
		helpButton.setOnClickListener(view -> {
			// FragmentManager.findFragment throws IllegalStateException if the view is not inside
			// a fragment, so this footer must be shown inside one.
			Fragment fragment = FragmentManager.findFragment(view);
			new HelpFragment().show(fragment.getChildFragmentManager(), "HELP");
		});
	}
}
