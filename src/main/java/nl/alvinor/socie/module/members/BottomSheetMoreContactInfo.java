/*
 * Builds the list of actions shown in a bottom sheet for one community membership, picking which
 * actions appear from who is viewing and how the community is set up. The constructor reads the
 * signed-in user's membership and the community from DataController, works out whether the viewer
 * owns or can edit the shown membership, and adds options in a fixed order: privacy, edit profile,
 * save contact, report, a player profile for a KNLTB league, and unsubscribe. Each option has its
 * own click listener that opens a fragment, activity or external screen for the membership id
 * captured by the constructor. The finished list is passed to setBottomSheetOptions once, at the
 * end.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.AllUnitedLeague;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class BottomSheetMoreContactInfo extends GenericBottomSheet {

    /**
     * Sent to the ticket screen as the idKey extra, with the membership's _id as idValue, so the
     * report points at a membership.
     */
    private static final String MEMBERSHIP_ID_KEY = "membership_id";

    /**
     * moduleId is used only by the report option; the listeners keep context to start activities
     * and to read strings and colours.
     */
    public BottomSheetMoreContactInfo(final Context context, String moduleId, final CommunityMembershipResponse membership) {
        super(context);

        // With no membership nothing is added and setBottomSheetOptions is not called here.
        if (membership == null) {
            return;
        }

        final ArrayList<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        final Membership meMembership = DataController.getInstance().getMeMembership();
        // Ownership is a case-insensitive match between the shown membership's id and the
        // signed-in user's; with no signed-in membership the viewer never counts as the owner.
        final boolean isOwnMembership = meMembership != null && membership._id.equalsIgnoreCase(meMembership.get_id());
        final boolean canEditMembership = MembershipHelper.canEditMembership(membership._id);

        final Community community = DataController.getInstance().getCommunity();
        final String appType = community != null ? community.getAppType() : null;
        // A missing community gives a null app type, which makes this church check false.
        final boolean isAppTypeChurch = "CHURCH".equalsIgnoreCase(appType);

        // Owners and editors get the privacy and edit-profile options; other viewers get neither.
        if (isOwnMembership || canEditMembership) {

            final boolean isAppTypeAllUnited = Util.isAppTypeAllUnited(appType);

            // AllUnited communities get no privacy option, so their owners and editors see only
            // edit profile from this block.
            if (!isAppTypeAllUnited) {
                BottomSheetOption privacyOption = new BottomSheetOption();
                privacyOption.setIcon(context.getString(R.string.fa_user_shield));
                privacyOption.setLabel(context.getString(R.string.members_edit_privacy));
                privacyOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context may wrap an activity, so the activity is resolved first; if
                        // it is not a FragmentActivity no fragment is shown, but the sheet still
                        // closes.
                        Activity activity = Util.getActivityByContext(context);
                        if (activity instanceof FragmentActivity) {
                            PrivacySettingsFragment privacySettingsFragment = PrivacySettingsFragment.newInstance(membership._id);
                            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                            privacySettingsFragment.show(fragmentManager, "PRIVACY_SETTINGS");
                        }
                        dismiss();
                    }
                });
                bottomSheetOptions.add(privacyOption);
            }

            BottomSheetOption profileOption = new BottomSheetOption();
            profileOption.setIcon(context.getString(R.string.fa_pen));
            profileOption.setLabel(context.getString(R.string.members_edit_profile));
            profileOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This option checks the context itself, not an activity resolved from it;
                    // when the context is not a FragmentActivity the tap does nothing and the
                    // sheet stays open.
                    if (context instanceof FragmentActivity) {
                        dismiss();
                        FragmentActivity fragmentActivity = (FragmentActivity) context;

                        DialogFragment bottomSheet;

                        // The edit form follows the app type: AllUnited comes first, then a church
                        // community whose members module does not allow membership editing gets
                        // the Scipio form, and every other case gets the Socie form. For example,
                        // a church community with editing allowed falls through to the Socie form.
                        if (isAppTypeAllUnited) {
                            bottomSheet = BottomSheetEditMembershipAllUnited.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else if (isAppTypeChurch && !ModuleHelper.isMembersModuleMembershipEditable()) {
                            bottomSheet = BottomSheetEditMembershipScipio.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else {
                            bottomSheet = BottomSheetEditMembershipSocie.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        }

                        bottomSheet.show(fragmentActivity.getSupportFragmentManager(), null);
                    }
                }
            });
            bottomSheetOptions.add(profileOption);
        }

        // Saving as a contact is offered only for other people's memberships, even to editors.
        if (!isOwnMembership) {
            BottomSheetOption saveContact = new BottomSheetOption();
            saveContact.setIcon(context.getString(R.string.fa_address_card));
            saveContact.setLabel(context.getString(R.string.members_save_contact));
            saveContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system screen for inserting a contact, filled with the member's
                    // details, so the user confirms the save there and nothing is written to
                    // contacts here.
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION)
                            .setType(ContactsContract.RawContacts.CONTENT_TYPE);

                    String fullname = MembershipHelper.getFullName(getContext(), membership.appendedMembership);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, fullname);

                    String phoneNumber = membership.person.phoneNumber;
                    // Each contact field is added only when it is not empty. The phone number goes
                    // in as the main number and the mobile number as the secondary one, so a
                    // member with only a mobile number gets a secondary phone and no primary
                    // phone.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                    }

                    String mobileNumber = membership.person.mobileNumber;
                    if (!TextUtils.isEmpty(mobileNumber)) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, mobileNumber);
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }

                    String email = membership.person.emailAddress;
                    if (!TextUtils.isEmpty(email)) {
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                    }

                    // The analytics event is logged as soon as the insert screen is started, not
                    // when the user actually saves the contact.
                    context.startActivity(intent);
                    UtilAnalytics.logEvent(getContext(), "CONTACT_SAVED");
                    dismiss();
                }
            });
            bottomSheetOptions.add(saveContact);
        }

        // Reporting is offered for every non-null membership, the viewer's own included, and opens
        // the ticket activity with the module id and the membership reference.
        BottomSheetOption reportOption = new BottomSheetOption();
        reportOption.setIcon(context.getString(R.string.fa_flag));
        reportOption.setLabel(context.getString(R.string.common_report));
        reportOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("module_id", moduleId);
                bundle.putString("idKey", MEMBERSHIP_ID_KEY);
                bundle.putString("idValue", membership._id);
                Intent intent = new Intent(context, ActTicket.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        bottomSheetOptions.add(reportOption);

        // KNLTB
        if (membership.allUnitedLeagues != null) {
            // Only the first league whose id matches KNLTB, ignoring case, produces an option; the
            // break ends the loop after it.
            for (final AllUnitedLeague league : membership.allUnitedLeagues) {
                if ("KNLTB".equalsIgnoreCase(league.leagueId)) {

                    final String tennisProfileUrl = league.url;

                    BottomSheetOption option = new BottomSheetOption();
                    option.setIcon(context.getString(R.string.fa_id_card_alt));
                    option.setLabel(context.getString(R.string.members_view_player_profile));

                    // The option is added even when the league has neither a number nor a URL, but
                    // then it gets no click listener.
                    if (league.number != null || tennisProfileUrl != null) {
                        option.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The in-app player screen is used when the league number is set
                                // and the community has the TENNIS_KNLTB module type; otherwise
                                // the profile URL opens outside the app. The sheet is dismissed
                                // only on the in-app path.
                                if (league.number != null && ModuleHelper.hasModuleType("TENNIS_KNLTB")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tennisBondsnummer", league.number);
                                    NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, bundle);
                                    UtilAnalytics.logEvent(getContext(), "KNLTB Opened");
                                    dismiss();
                                } else if (tennisProfileUrl != null) {
                                    ActionHelper.openUrlExternal(getContext(), tennisProfileUrl, "KNLTB Opened");
                                }
                            }
                        });
                    }
                    bottomSheetOptions.add(option);
                    break;
                }
            }
        }

        // Every link in the chain is null-checked, so a missing community or a missing unregister
        // setting hides the option.
        boolean isUnregisterEnabled = community != null && community.getUnregister() != null && community.getUnregister().isEnabled();

        // Unsubscribing uses the same owner-or-editor rule as editing, and also needs the
        // community setting.
        if ((isOwnMembership || canEditMembership) && isUnregisterEnabled) {
            BottomSheetOption unregister = new BottomSheetOption();
            unregister.setIcon(context.getString(R.string.fa_user_times));
            unregister.setLabel(context.getString(R.string.common_unsubscribe));
            // The red icon, label and background mark this as the destructive option.
            unregister.setIconTextColor(context.getResources().getColor(R.color.txtRed));
            unregister.setLabelTextColor(context.getResources().getColor(R.color.txtRed));
            unregister.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            unregister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This uses the sheet's own context, which hides the constructor parameter of
                    // the same name.
                    Context context = getContext();

                    Intent intent = new Intent(context, ActTicketRegister.class);
                    intent.putExtra("type", "MEMBERSHIP_UNREGISTER");
                    intent.putExtra("membership_id", membership._id);

                    context.startActivity(intent);
                }
            });
            bottomSheetOptions.add(unregister);
        }

        // The list is handed over once, after every block has run, so the order of the blocks
        // above is the order on screen.
        setBottomSheetOptions(bottomSheetOptions);
    }

}
