/*
 * Shows the four profile visibility levels as option rows in an expanded bottom sheet dialog and
 * reports the one the user taps. The constructor fills the rows and marks the level passed in.
 * Each row has its own click listener that holds that row's fixed level. On a tap the listener
 * stores the level, redraws the marks, closes the dialog and then calls the registered select
 * listener. The cancel button closes the dialog without reporting anything.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.module.groups.create_group.GroupOptionView;

@SuppressWarnings("WeakerAccess")
public class ProfileVisibilityDialog extends BottomSheetDialog {
    /**
     * The level that is currently marked. It starts as the constructor argument and is replaced on
     * each option tap. It may be null, in which case no row is marked.
     */
    private MembershipPrivacyVisibilityLevel visibilityLevel;

    private final GroupOptionView profileVisibleOptionView;
    private final GroupOptionView myGroupsOptionView;
    private final GroupOptionView specifiedGroupsOptionView;
    private final GroupOptionView profileHiddenOptionView;

    private OnSelectListener onSelectListener;

    public ProfileVisibilityDialog(@NonNull Context context, MembershipPrivacyVisibilityLevel visibilityLevel) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.profile_visibility_dialog);

        // Skipping the collapsed state and starting expanded makes the sheet open at full height
        // and, when hidden, go past the halfway collapsed stop.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        this.visibilityLevel = visibilityLevel;

        String communityName;

        // Without a loaded community the name falls back to an empty string, so the visible
        // option's description is still formatted, just with no name in it.
        if (DataController.getInstance().getCommunity() != null) {
            communityName = DataController.getInstance().getCommunity().getName();

        } else {
            communityName = "";
        }

        profileVisibleOptionView = findViewById(R.id.profile_visible_option_view);
        profileVisibleOptionView.setIconVisibility(View.GONE);
        profileVisibleOptionView.setTitleTypeface(Typeface.DEFAULT);
        profileVisibleOptionView.setTitleText(R.string.user_memberships_profile_visible_title);
        profileVisibleOptionView.setDescriptionText(context.getString(R.string.user_memberships_profile_visible_description, communityName));
        // Only the visible option's description includes the community name; the other three use
        // fixed strings.
        profileVisibleOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.VISIBLE));

        myGroupsOptionView = findViewById(R.id.my_groups_option_view);
        myGroupsOptionView.setIconVisibility(View.GONE);
        myGroupsOptionView.setTitleTypeface(Typeface.DEFAULT);
        myGroupsOptionView.setTitleText(R.string.user_memberships_profile_my_groups_title);
        myGroupsOptionView.setDescriptionText(R.string.user_memberships_profile_my_groups_description);
        myGroupsOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.MY_GROUPS));

        specifiedGroupsOptionView = findViewById(R.id.specified_groups_option_view);
        specifiedGroupsOptionView.setIconVisibility(View.GONE);
        specifiedGroupsOptionView.setTitleTypeface(Typeface.DEFAULT);
        specifiedGroupsOptionView.setTitleText(R.string.user_memberships_profile_specified_groups_title);
        specifiedGroupsOptionView.setDescriptionText(R.string.user_memberships_profile_specified_groups_description);
        specifiedGroupsOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS));

        profileHiddenOptionView = findViewById(R.id.profile_hidden_option_view);
        profileHiddenOptionView.setIconVisibility(View.GONE);
        profileHiddenOptionView.setTitleTypeface(Typeface.DEFAULT);
        profileHiddenOptionView.setTitleText(R.string.user_memberships_profile_hidden_title);
        profileHiddenOptionView.setDescriptionText(R.string.user_memberships_profile_hidden_description);
        profileHiddenOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.HIDDEN));

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> dismiss());

        updateVisibilityLevel();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * All four marks are cleared first and at most one is set afterwards. Each of the four known
     * levels therefore marks exactly one row, while null or any other value marks none.
     */
    private void updateVisibilityLevel() {
        profileVisibleOptionView.setChecked(false);
        myGroupsOptionView.setChecked(false);
        specifiedGroupsOptionView.setChecked(false);
        profileHiddenOptionView.setChecked(false);

        if (visibilityLevel != null) {
            switch (visibilityLevel) {
                case VISIBLE:
                    profileVisibleOptionView.setChecked(true);
                    break;
                case MY_GROUPS:
                    myGroupsOptionView.setChecked(true);
                    break;
                case SPECIFIED_GROUPS:
                    specifiedGroupsOptionView.setChecked(true);
                    break;
                case HIDDEN:
                    profileHiddenOptionView.setChecked(true);
                    break;
                default:
            }
        }
    }

    /**
     * Receives the chosen level, and is called after the dialog has already been dismissed.
     */
    @FunctionalInterface
    public interface OnSelectListener {
        void onSelect(MembershipPrivacyVisibilityLevel visibilityLevel);
    }

    /**
     * One instance per option row, each bound at construction to the level of its row.
     */
    private final class OnOptionClickListener implements View.OnClickListener {
        private final MembershipPrivacyVisibilityLevel optionVisibilityLevel;

        private OnOptionClickListener(MembershipPrivacyVisibilityLevel optionVisibilityLevel) {
            this.optionVisibilityLevel = optionVisibilityLevel;
        }

        @Override
        public void onClick(View v) {
            // The level is stored and redrawn before the dialog is dismissed, and the listener is
            // called last with the level just stored. Nothing is reported if no listener was set
            // before the tap.
            ProfileVisibilityDialog.this.visibilityLevel = optionVisibilityLevel;

            updateVisibilityLevel();

            dismiss();

            if (onSelectListener != null) {
                onSelectListener.onSelect(visibilityLevel);
            }
        }
    }
}
