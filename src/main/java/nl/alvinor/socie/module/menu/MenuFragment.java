/*
 * Builds the menu screen from a CustomizationsMenu passed in the arguments: a toolbar with an
 * optional QR button, the current membership header, a personal list with an optional
 * become-member row, and an others list. onViewCreated runs each init once. Whenever the fragment
 * becomes the primary navigation fragment again, the membership header and personal list are
 * rebuilt, so changes to the current membership or role show up. If both the bottom and others
 * lists are empty, a non-cancelable alert reports that no modules are available.
 */
package nl.alvinor.socie.module.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.account.UserAppsSwitcherBottomSheet;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MenuFragment extends Fragment
{

    /**
     * Read from the required arguments; its bottom, personal and others arrays must be non-null,
     * because the init methods loop over them directly.
     */
    private CustomizationsMenu customizationsMenu;

    public MenuFragment()
    {
        super(R.layout.menu_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        customizationsMenu = (CustomizationsMenu)requireArguments().getSerializable("customizations_menu");

        initToolbar();
        initMembership();
        initPersonalMenu();
        initOthersMenu();
        initNoModulesAlert();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment)
    {
        // The getView check keeps requireView from throwing when this is called before the view
        // exists or after it is destroyed.
        if(isPrimaryNavigationFragment && getView() != null)
        {
            initMembership();
            initPersonalMenu();
        }
    }

    private void initToolbar()
    {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        View qrCodeButton = requireView().findViewById(R.id.qr_code_button);

        // The QR button appears only when the community has a QR code configuration with club or
        // union QR enabled.
        if( (DataController.getInstance().getCommunity() != null) &&
            (DataController.getInstance().getCommunity().getQrCode() != null) &&
            (DataController.getInstance().getCommunity().getQrCode().isClubEnabled() || DataController.getInstance().getCommunity().getQrCode().isUnionEnabled()))
        {
            qrCodeButton.setOnClickListener(new OnQrCodeClickListener());
            qrCodeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            qrCodeButton.setVisibility(View.GONE);
        }

    }

    private void initMembership()
    {
        requireView().findViewById(R.id.membership_view_group).setOnClickListener(new OnMembershipClickListener());

        Membership membership = DataController.getInstance().getMeMembership();
        if(membership == null)
        {
            // Without a membership the avatar, name and change button listener are left untouched,
            // though the header click listener is already set.
            return;
        }

        String avatarLetters = MembershipHelper.getAvatarLetters(membership.appendedMembership);
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership.appendedMembership);

        WidgetAvatar avatarView = requireView().findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(avatarLetters);
        avatarView.setImageURI(avatarUrl);

        // Guests see the guest role label instead of their full name.
        String name = SocieAuthHandler.isMeMembershipGuest() ? getString(R.string.common_role_guest) : MembershipHelper.getFullName(getContext(), membership.appendedMembership);

        TextView nameTextView = requireView().findViewById(R.id.name_text_view);
        nameTextView.setText(name);

        requireView().findViewById(R.id.change_button).setOnClickListener(new OnChangeClickListener());
    }

    private void initPersonalMenu()
    {
        View becomeMemberButton = requireView().findViewById(R.id.become_member_button);

        Community community = DataController.getInstance().getCommunity();
        // The become-member row is set up and shown only for a guest in a community whose
        // registration is enabled.
        if( (community != null) &&
            (DataController.getInstance().getCommunity().getRegister() != null) &&
            (DataController.getInstance().getCommunity().getRegister().isEnabled()) &&
            (SocieAuthHandler.getInstance().hasRole("guest")) )
        {
            becomeMemberButton.setOnClickListener(new OnBecomeMemberClickListener());
            becomeMemberButton.setVisibility(View.VISIBLE);

            int secondaryIconColor = ColorHelper.getSecondaryIconColor(getContext());

            TextView iconTextView = becomeMemberButton.findViewById(R.id.icon_text_view);
            iconTextView.setText(R.string.fa_user_check);
            iconTextView.setTextColor(secondaryIconColor);

            TextView nameTextView = becomeMemberButton.findViewById(R.id.name_text_view);
            nameTextView.setText(R.string.common_become_member);
        }

        // When a MY_NOTIFICATIONS item sits in the bottom list, every personal item is created
        // with its badge disabled.
        boolean isMyNotificationsModuleInBottomNavigation = false;
        for(CustomizationsMenuItem bottomNavigationItem : customizationsMenu.bottom)
        {
            if(bottomNavigationItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS)
            {
                isMyNotificationsModuleInBottomNavigation = true;
                break;
            }
        }

        LinearLayout personalMenuViewGroup = requireView().findViewById(R.id.personal_menu_view_group);

        // Clear menu view group and add become member view again at top
        personalMenuViewGroup.removeAllViews();
        personalMenuViewGroup.addView(becomeMemberButton);

        for(CustomizationsMenuItem personal : customizationsMenu.personal)
        {
            MenuItemView menuItemView = new MenuItemView(requireContext());
            // Must come before setMenuItem, because setMenuItem redraws the row and reads the
            // badge flag at that moment.
            menuItemView.setBadgeVisibility(!isMyNotificationsModuleInBottomNavigation);
            menuItemView.setMenuItem(personal);

            personalMenuViewGroup.addView(menuItemView);
        }
    }

    private void initOthersMenu()
    {
        // Filled only once from onViewCreated and never cleared, because only the personal list is
        // rebuilt on navigation changes.
        LinearLayout othersMenuViewGroup = requireView().findViewById(R.id.others_menu_view_group);

        for(CustomizationsMenuItem other : customizationsMenu.others)
        {
            MenuItemView menuItemView = new MenuItemView(requireContext());
            menuItemView.setMenuItem(other);

            othersMenuViewGroup.addView(menuItemView);
        }
    }

    private void initNoModulesAlert()
    {
        // The personal list is not counted; a menu with only personal items still shows the alert.
        if(customizationsMenu.bottom.length == 0 && customizationsMenu.others.length == 0)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext(), R.style.SocieDialog);
            dialog.setTitle(R.string.splashscreen_no_modules_available);
            dialog.setMessage(R.string.splashscreen_no_modules_message);
            dialog.setCancelable(false);
            // The listener is empty because the dialog cannot be cancelled, so pressing this
            // button, which dismisses the dialog by default, is the only way to close it.
            dialog.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }

            });
            dialog.show();
        }
    }

    private class OnMembershipClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            NavigationHelper.navigate(getContext(), R.id.my_membership_fragment);
        }
    }

    private class OnChangeClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet = new UserAppsSwitcherBottomSheet(requireContext());
            userAppsSwitcherBottomSheet.show();
        }
    }

    private class OnQrCodeClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            NavigationHelper.navigate(getContext(), R.id.membership_qr_code_fragment);
        }
    }

    private class OnBecomeMemberClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(getContext(), ActTicketRegister.class);
            // Opens the register screen in membership-registration mode through the "type" extra.
            intent.putExtra("type","MEMBERSHIP_REGISTER");
            requireContext().startActivity(intent);
        }

    }

}
