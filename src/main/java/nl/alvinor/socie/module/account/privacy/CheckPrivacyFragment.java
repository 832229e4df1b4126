/*
 * Shows a full-screen bottom sheet that tells the current member whether their profile is visible,
 * and offers two ways out: opening the privacy settings sheet, or skipping. Both the visibility
 * texts and the skip request use the membership that DataController returns when the view is
 * created. If there is none, the layout's default texts stay and skip only closes the sheet. The
 * sheet closes when the settings sheet reports a save or when skip is pressed.
 */
package nl.alvinor.socie.module.account.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;

public class CheckPrivacyFragment extends AbstractBottomSheetFullScreen {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.check_privacy_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and taps outside cannot close the sheet, so the user has to choose one of
        // the two buttons.
        setCancelable(false);

        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            TextView profileVisibilityIconTextView = (TextView) view.findViewById(R.id.profile_visibility_icon_text_view);
            TextView visibilityTextView = (TextView) view.findViewById(R.id.visibility_text_view);
            TextView profileVisibleTextView = (TextView) view.findViewById(R.id.profile_visible_text_view);

            // The icon, the label and the sentence are switched together, so the three texts
            // always agree on visible versus hidden.
            if (MembershipHelper.isMembershipVisible(meMembership)) {
                profileVisibilityIconTextView.setText(R.string.fa_eye);
                visibilityTextView.setText(R.string.common_visible);
                profileVisibleTextView.setText(R.string.user_account_profile_visible);
            } else {
                profileVisibilityIconTextView.setText(R.string.fa_eye_slash);
                visibilityTextView.setText(R.string.common_hidden);
                profileVisibleTextView.setText(R.string.user_account_profile_not_visible);
            }
        }

        view.findViewById(R.id.edit_privacy_button).setOnClickListener(v -> {
            PrivacySettingsFragment fragment = new PrivacySettingsFragment();
            // Saving in the nested settings sheet also closes this sheet. Opening it through the
            // child fragment manager ties its lifetime to this fragment.
            fragment.setOnSavedListener(this::dismiss);
            fragment.show(getChildFragmentManager(), "PRIVACY_SETTINGS");
        });

        view.findViewById(R.id.skip_button).setOnClickListener(v -> {
            if (meMembership != null) {
                String membershipId = meMembership.get_id();
                String communityAppType = DataController.getInstance().getCommunity().getAppType();

                // Church communities, matched ignoring case, whose members module does not allow
                // editing memberships get the Scipio patch call; every other community gets the
                // regular one. Both calls send a newly created, unfilled patch input, and dismiss
                // follows right after the call in the same handler.
                if (communityAppType.equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
                    new VolleyFeedLoader(null, getContext()).patchEditableScipioMembershipPrivacy(membershipId, new CommunityEditableMembershipPrivacyPatchInput());
                } else {
                    new VolleyFeedLoader(null, getContext()).patchEditableMembershipPrivacy(membershipId, new CommunityEditableMembershipPrivacyPatchInput());
                }
            }

            dismiss();
        });
    }

    /**
     * An empty override, so calling cancel on this sheet does nothing.
     */
    @Override
    public void cancel() {
    }
}
