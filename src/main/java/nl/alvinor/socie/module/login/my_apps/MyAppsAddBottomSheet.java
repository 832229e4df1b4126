/*
 * Builds the option list of a generic bottom sheet: search for apps always, then enter an invite
 * code when MyAppsHelper allows it, then create-your-own-app when the helper returns text. Each
 * option dismisses the sheet first and then carries out its action. Options appear in the order
 * they are added to the list.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;
import nl.alvinor.socie.util.Util;

public class MyAppsAddBottomSheet extends GenericBottomSheet {

	public MyAppsAddBottomSheet (@NonNull Context context) {
		super(context);

		final String createYourOwnAppText = MyAppsHelper.getCreateYourOwnAppText(getContext());

		BottomSheetOption searchForAppsOption = new BottomSheetOption();
		searchForAppsOption.setIcon(getContext(), R.string.fa_search);
		searchForAppsOption.setLabel(Util.getSearchForReadableAppType(getContext()));
		searchForAppsOption.setOnClickListener(view -> {
			dismiss();
			NavigationHelper.navigate(getContext(), R.id.search_apps_fragment);
		});

		// This option is always built but is added to the list only when isEnterInviteCodeVisible
		// is true.
		BottomSheetOption enterInviteCodeOption = new BottomSheetOption();
		enterInviteCodeOption.setIcon(getContext(), R.string.fa_laptop_code);
		enterInviteCodeOption.setLabel(getContext(), R.string.user_memberships_enter_code);
		enterInviteCodeOption.setOnClickListener(view -> {
			dismiss();

			// The sheet's context may wrap the activity, so the activity is resolved first. If it
			// is not a FragmentActivity there is no fragment manager, and the tap only dismisses
			// the sheet.
			Activity activity = Util.getActivityByContext(getContext());

			if (activity instanceof FragmentActivity) {
				FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
				InviteDialogFragment.newEnterInviteCodeInstance().show(fragmentManager, "");
			}
		});

		BottomSheetOption createYourOwnAppOption = null;

		// Only null omits this option; an empty string still adds one with a blank label.
		if (createYourOwnAppText != null) {
			createYourOwnAppOption = new BottomSheetOption();
			createYourOwnAppOption.setIcon(getContext(), R.string.fa_tools);
			createYourOwnAppOption.setLabel(createYourOwnAppText);
			createYourOwnAppOption.setOnClickListener(view -> {
				dismiss();
				Util.openDemoWebsite(getContext());
			});
		}

		List<BottomSheetOption> options = new ArrayList<>();
		options.add(searchForAppsOption);

		if (MyAppsHelper.isEnterInviteCodeVisible(getContext())) {
			options.add(enterInviteCodeOption);
		}

		if (createYourOwnAppOption != null) {
			options.add(createYourOwnAppOption);
		}

		setBottomSheetOptions(options);
	}
}
