/*
 * Builds the signed-in user's own membership screen: a header with name and avatar, a column of
 * option rows and a logout button. onViewCreated reads the current membership from DataController;
 * without one it navigates back and wires nothing. Setup runs in the order toolbar, header,
 * options, logout, then updateOptions fills the secondary texts. updateMembership re-reads the
 * membership and redoes only the header and those texts whenever the window regains focus or the
 * fragment becomes the primary navigation fragment. Edit-profile and privacy clicks pass through
 * authentication launchers and open their sheets only on a true result.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.AuthenticationActivityResultContract;
import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipAllUnited;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipScipio;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipSocie;
import nl.alvinor.socie.module.members.allunited.AllUnitedPrivacySettingsFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Row visibility is decided once in setupOptions from roles, app type and enabled modules; later
 * refreshes only change header content and secondary texts.
 */
public class MyMembershipFragment extends Fragment {

    /**
     * Set in onViewCreated and replaced by updateMembership. Click listeners that read it are
     * attached only in the non-null branch of onViewCreated.
     */
    private Membership membership;

    public MyMembershipFragment() {
        // Passing the layout id to the Fragment constructor lets the base class inflate the view,
        // so no onCreateView override is needed.
        super(R.layout.my_membership_activity);
    }

    /**
     * Both launchers stay null until initActivityResults runs. That happens in the same
     * onViewCreated call that attaches the listeners using them, so they exist before any click
     * can arrive.
     */
    private ActivityResultLauncher<Void> editProfileLauncher;
    private ActivityResultLauncher<Void> privacySettingsLauncher;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null result means the user has no membership here. The else branch then leaves the
        // screen instead of building it.
        membership = DataController.getInstance().getMeMembership();

        if (membership != null) {
            setupToolbar();
            setupMembershipHeader();
            setupOptions();
            setupLogoutButton();
            // Must follow setupOptions, because it writes secondary text into the notification and
            // privacy rows that setupOptions has just configured.
            updateOptions();
            initActivityResults();
        } else {
            NavHostFragment.findNavController(this).navigateUp();
        }

        // Logged whether or not a membership was found.
        UtilAnalytics.logScreen(getContext(), "My Membership");

        // Registers updateMembership with ViewHelper's window-focus observer. Header and secondary
        // texts are then rebuilt from DataController's current membership.
        ViewHelper.addWindowFocusReloadObserver(view, this::updateMembership);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // This callback can arrive while no view exists. updateMembership reaches requireView
        // through setupMembershipHeader, which would throw without a view. The status bar colour
        // is updated in either case.
        if (getView() != null && isPrimaryNavigationFragment) {
            updateMembership();
        }
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    private void setupToolbar() {
        String title = getString(R.string.members_my_membership);
        // The white colour is handed to ToolbarHelper.init for the toolbar's tinting.
        int color = ContextCompat.getColor(requireContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, color);
        toolbar.setTitle(title);
    }

    private void setupMembershipHeader() {
        // Runs again on every updateMembership, so the click listener is replaced each time rather
        // than stacked.
        requireView().findViewById(R.id.membership_header).setOnClickListener(new OnMembershipHeaderClickListener());

        if (membership != null) {
            MyMembershipHeaderView headerView = requireView().findViewById(R.id.my_membership_header_view);
            headerView.setMembership(membership.appendedMembership);
        }

        View changeButton = requireView().findViewById(R.id.change_button);
        changeButton.setOnClickListener(new OnChangeButtonClickListener());

        // Shown when the user has more than one membership or the auth handler counts more than
        // one community. For example, one membership but two communities still shows the button.
        if (DataController.getInstance().getMeMemberships().size() > 1 || SocieAuthHandler.getInstance().getCommunityCount() > 1) {
            changeButton.setVisibility(View.VISIBLE);
        } else {
            changeButton.setVisibility(View.GONE);
        }
    }

    private void setupOptions() {
        // Only used below for the stored "hasMultiplePremiumCommunities" flag.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // By default every non-guest may edit. In AllUnited apps the members module's
        // membershipEditable preference replaces that default outright, for guests too. A missing
        // module or missing preferences keeps the role-based value.
        boolean canUserEditOwnProfile = !SocieAuthHandler.getInstance().hasRole("guest");
        if (Util.isAppTypeAllUnited(getContext())) {
            nl.alvinor.socie.model.Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");
            if (membersModule != null && membersModule.getPreferences() != null) {
                canUserEditOwnProfile = membersModule.getPreferences().isMembershipEditable();
            }
        }

        {
            // Each bare block scopes one row variable and either configures that row or hides it.
            // Only this row hides its chevron.
            MyMembershipOptionView editProfileOptionWidget = requireView().findViewById(R.id.edit_profile_option_widget);
            if (canUserEditOwnProfile) {
                editProfileOptionWidget.setIconText(R.string.fa_user_edit);
                editProfileOptionWidget.setTitleText(R.string.members_edit_profile);
                editProfileOptionWidget.hideChevron();
                editProfileOptionWidget.setOnClickListener(new OnEditProfileClickListener());
            } else {
                editProfileOptionWidget.setVisibility(View.GONE);
            }
        }

        {
            MyMembershipOptionView notificationSettingsWidget = requireView().findViewById(R.id.notifications_settings_option_widget);
            // The row is shown only when a module of type "NOTIFICATIONS" exists. Its
            // enabled/disabled text is filled in later by updateOptions.
            if (ModuleHelper.hasModuleType("NOTIFICATIONS")) {
                notificationSettingsWidget.setIconText(R.string.fa_bell);
                notificationSettingsWidget.setTitleText(R.string.common_notifications_settings);
                notificationSettingsWidget.setOnClickListener(new OnNotificationSettingsClickListener());
            } else {
                notificationSettingsWidget.setVisibility(View.GONE);
            }
        }

        {
            MyMembershipOptionView toAppManagementOptionWidget = requireView().findViewById(R.id.to_app_management_option_widget);
            // Only users with the admin role get the shortcut to app management.
            if (SocieAuthHandler.getInstance().hasRole("admin")) {
                toAppManagementOptionWidget.setIconText(R.string.fa_toolbox);
                toAppManagementOptionWidget.setTitleText(R.string.common_to_app_management);
                toAppManagementOptionWidget.setSecondaryText(R.string.common_open_app_management_browser);
                toAppManagementOptionWidget.setOnClickListener(new OnToAppManagementClickListener());
            } else {
                toAppManagementOptionWidget.setVisibility(View.GONE);
            }
        }

        {
            // Uses the same flag as the edit-profile row, so the two rows are always shown or
            // hidden together.
            MyMembershipOptionView privacyOptionWidget = requireView().findViewById(R.id.edit_privacy_option_widget);
            if (canUserEditOwnProfile) {
                privacyOptionWidget.setIconText(R.string.fa_user_shield);
                privacyOptionWidget.setTitleText(R.string.members_edit_privacy);
                privacyOptionWidget.setOnClickListener(new OnPrivacyClickListener());
            } else {
                privacyOptionWidget.setVisibility(View.GONE);
            }
        }

        {
            MyMembershipOptionView unsubscribeButton = requireView().findViewById(R.id.unsubscribe_option_widget);
            // Shown only when the community has an unregister configuration, it is enabled, and
            // the user is not a guest.
            CommunityRegister unregister = DataController.getInstance().getCommunity().getUnregister();
            if (unregister != null && unregister.isEnabled() && !SocieAuthHandler.getInstance().hasRole("guest")) {
                unsubscribeButton.setIconText(R.string.fa_user_times);
                unsubscribeButton.setTitleText(R.string.common_unsubscribe);
                unsubscribeButton.setOnClickListener(new OnUnsubscribeClickListener());
            } else {
                unsubscribeButton.setVisibility(View.GONE);
            }
        }

        {
            MyMembershipOptionView deleteMembershipButton = requireView().findViewById(R.id.remove_membership_option_widget);
            // The reverse of the unsubscribe rule: only guests see the remove row, so the two rows
            // never appear together.
            if (SocieAuthHandler.getInstance().hasRole("guest")) {
                deleteMembershipButton.setIconText(R.string.fa_user_times);
                deleteMembershipButton.setTitleText(R.string.user_memberships_remove_membership_dialog_title);
                deleteMembershipButton.setOnClickListener(new OnRemoveMembershipClickListener());
            } else {
                deleteMembershipButton.setVisibility(View.GONE);
            }
        }

        {
            MyMembershipOptionView myUnitedButton = requireView().findViewById(R.id.my_apps_option_widget);
            // Shown in every non-premium app. In a premium app it is shown only when the stored
            // flag says there are several premium communities; the flag defaults to false.
            if (!Util.isPremiumApp(getContext()) || preferences.getBoolean("hasMultiplePremiumCommunities", false)) {
                myUnitedButton.setIconText(R.string.fa_shapes);
                myUnitedButton.setTitleText(Util.getMyReadableAppType(getContext()));
                myUnitedButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.my_apps_fragment));
            } else {
                myUnitedButton.setVisibility(View.GONE);
            }
        }

        {
            // The account row is the only one that is always shown. A null or empty e-mail hides
            // its secondary line through the CharSequence overload.
            MyMembershipOptionView myAccountButton = requireView().findViewById(R.id.my_account_option_widget);
            myAccountButton.setIconText(R.string.fa_user_circle);
            myAccountButton.setTitleText(R.string.common_my_account);
            myAccountButton.setSecondaryText(SocieAuthHandler.getInstance().getUserEmail());
            myAccountButton.setOnClickListener(new OnMyAccountClickListener());
        }
    }

    private void setupLogoutButton() {
        requireView().findViewById(R.id.logout_button).setOnClickListener(new OnLogoutClickListener());
    }

    /**
     * Does nothing without a view, a membership or membership preferences. Without preferences the
     * privacy text is left untouched as well.
     */
    private void updateOptions() {
        if (getView() != null && membership != null) {
            MembershipPreferences membershipPreferences = membership.getPreferences();
            if (membershipPreferences != null) {
                MyMembershipOptionView notificationSettingsWidget = getView().findViewById(R.id.notifications_settings_option_widget);
                if (membershipPreferences.isPushEnabled()) {
                    notificationSettingsWidget.setSecondaryText(R.string.overview_notification_enabled);
                } else {
                    notificationSettingsWidget.setSecondaryText(R.string.overview_notification_disabled);
                }

                MyMembershipOptionView editPrivacySettingsWidget = getView().findViewById(R.id.edit_privacy_option_widget);
                // Each visibility level maps to one label. A missing privacy object or level
                // clears the text, which hides the secondary line.
                if (membership.getPrivacy() != null && membership.getPrivacy().visibilityLevel != null) {
                    switch (membership.getPrivacy().visibilityLevel) {
                        case VISIBLE:
                            editPrivacySettingsWidget.setSecondaryText(R.string.user_account_profile_visible);
                            break;
                        case MY_GROUPS:
                            editPrivacySettingsWidget.setSecondaryText(R.string.user_account_profile_my_groups);
                            break;
                        case SPECIFIED_GROUPS:
                            editPrivacySettingsWidget.setSecondaryText(R.string.user_account_profile_specified_groups);
                            break;
                        case HIDDEN:
                            editPrivacySettingsWidget.setSecondaryText(R.string.user_account_profile_not_visible);
                            break;
                    }
                } else {
                    // null can only bind to the CharSequence overload, which hides the secondary
                    // line when its text is empty.
                    editPrivacySettingsWidget.setSecondaryText(null);
                }
            }
        }
    }

    /**
     * Re-reads the membership first, so the header and texts reflect DataController's latest copy.
     * Row visibility from setupOptions is not recomputed.
     */
    private void updateMembership() {
        membership = DataController.getInstance().getMeMembership();
        setupMembershipHeader();
        updateOptions();
    }

    private void initActivityResults() {
        // The contract yields a boolean. Only true opens an editor; false does nothing.
        editProfileLauncher = registerForActivityResult(new AuthenticationActivityResultContract(), result -> {
            if (result) {
                Community community = DataController.getInstance().getCommunity();
                if (community != null) {
                    // Picks the edit sheet by the community's app type. AllUnited types get the
                    // AllUnited sheet. "CHURCH", compared case-insensitively, gets the Scipio
                    // sheet only when the members module is not editable. Everything else gets the
                    // Socie sheet. Example: a CHURCH community with an editable members module
                    // ends up on the Socie sheet.
                    String currentAppType = community.getAppType();
                    boolean isAllUnited = Util.isAppTypeAllUnited(currentAppType);
                    boolean isScipio = currentAppType.equalsIgnoreCase("CHURCH");

                    if (isAllUnited) {
                        BottomSheetEditMembershipAllUnited.newInstance(
                                membership.get_id(),
                                membership.appendedMembership.avatarLetters
                        ).show(getChildFragmentManager(), null);
                    } else if (isScipio && !ModuleHelper.isMembersModuleMembershipEditable()) {
                        BottomSheetEditMembershipScipio.newInstance(
                                membership.get_id(),
                                membership.appendedMembership.avatarLetters
                        ).show(getChildFragmentManager(), null);
                    } else {
                        BottomSheetEditMembershipSocie.newInstance(
                                membership.get_id(),
                                membership.appendedMembership.avatarLetters
                        ).show(getChildFragmentManager(), null);
                    }
                }
            }
        });

        // Same gate as the edit launcher. AllUnited apps open their own privacy dialog, tagged
        // with its class name; others open PrivacySettingsFragment tagged "PRIVACY_SETTINGS". Both
        // use the child fragment manager.
        privacySettingsLauncher = registerForActivityResult(new AuthenticationActivityResultContract(), result -> {
            if (result) {
                if (Util.isAppTypeAllUnited(getContext())) {
                    AllUnitedPrivacySettingsFragment allUnitedPrivacy = AllUnitedPrivacySettingsFragment.newInstance();
                    allUnitedPrivacy.show(getChildFragmentManager(), allUnitedPrivacy.getClass().getSimpleName());
                } else {
                    PrivacySettingsFragment privacySettingsFragment = new PrivacySettingsFragment();
                    privacySettingsFragment.show(getChildFragmentManager(), "PRIVACY_SETTINGS");
                }
            }
        });
    }

    private class OnEditProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The launcher takes Void input, so null is the only argument.
            editProfileLauncher.launch(null);
        }
    }

    private class OnNotificationSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
        }
    }

    private class OnToAppManagementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Util.openAppManagement(getContext());
        }
    }

    private class OnPrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            privacySettingsLauncher.launch(null);
        }
    }

    private class OnRemoveMembershipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicking only opens a one-option confirmation sheet styled in the danger colour. The
            // server call waits for OnConfirmRemoveMembershipClickListener.
            int dangerColor = ContextCompat.getColor(getContext(), R.color.txtRed);
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setIcon(getContext(), R.string.fa_user_times);
            bottomSheetOption.setIconTextColor(dangerColor);
            bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            bottomSheetOption.setLabel(getContext(), R.string.common_remove);
            bottomSheetOption.setLabelTextColor(dangerColor);
            bottomSheetOption.setOnClickListener(new OnConfirmRemoveMembershipClickListener());

            List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
            bottomSheetOptions.add(bottomSheetOption);

            GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
            bottomSheet.setTitle(getString(R.string.user_memberships_remove_membership_dialog_text));
            bottomSheet.setBottomSheetOptions(bottomSheetOptions);
            bottomSheet.show();
        }
    }

    private class OnConfirmRemoveMembershipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnConfirmRemoveMembershipFinishedListener listener = new OnConfirmRemoveMembershipFinishedListener(getContext());
            // Starts the delete request first; its outcome arrives later in the listener. The
            // local cleanup below runs at once, without waiting for the server.
            new VolleyFeedLoader(listener, getContext()).deleteUserMembership(membership.get_id());

            // Forget the stored membership if it is the one being removed
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String userMembershipId = sharedPreferences.getString("membership_id", null);
            // Compared case-insensitively. When nothing is stored, the null argument makes
            // equalsIgnoreCase return false, so nothing is removed.
            if (membership.get_id().equalsIgnoreCase(userMembershipId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("membership_id");
                editor.apply();
            }
        }
    }

    /**
     * Only success is handled here. It refreshes the auth token and restarts the app on the apps
     * list.
     */
    private final class OnConfirmRemoveMembershipFinishedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnConfirmRemoveMembershipFinishedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void entity) {
            SocieAuthHandler.getInstance().refreshToken(MyMembershipFragment.this.getContext());
            Intent intent = new Intent(MyMembershipFragment.this.getContext(), FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.my_apps_fragment);
            // CLEAR_TASK together with NEW_TASK wipes the current task. Back navigation therefore
            // cannot return to screens of the removed membership.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyMembershipFragment.this.startActivity(intent);
        }
    }

    private class OnUnsubscribeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the ticket/registration activity in "MEMBERSHIP_UNREGISTER" mode for this
            // membership's id.
            Intent intent = new Intent(getContext(), ActTicketRegister.class);
            intent.putExtra("type", "MEMBERSHIP_UNREGISTER");
            intent.putExtra("membership_id", membership.get_id());
            startActivity(intent);
        }
    }

    private class OnChangeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A bottom sheet for switching to another app or membership. It is reachable only when
            // the change button is visible.
            UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet = new UserAppsSwitcherBottomSheet(getContext());
            userAppsSwitcherBottomSheet.show();
        }
    }

    private class OnMembershipHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Guests get a toast saying the profile is hidden instead of opening their membership.
            boolean isGuest = SocieAuthHandler.getInstance().hasRole("guest");
            if (isGuest) {
                ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
            } else {
                MembershipHelper.openMembership(getContext(), membership.appendedMembership);
            }
        }
    }

    private class OnMyAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the account screen through NavigationHelper rather than this fragment's
            // NavController.
            NavigationHelper.navigate(getContext(), R.id.my_account_fragment);
        }
    }
}
