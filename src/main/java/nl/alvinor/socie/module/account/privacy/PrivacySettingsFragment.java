/*
 * Lets a member choose who may see their profile and which profile fields are shown, then saves
 * those choices. On view creation it resolves the membership id and wires the toolbar and
 * visibility controls. It then requests the editable privacy record and, only after that answers,
 * the user's groups; the groups answer builds the field rows and hides the loading animation.
 * Every row writes straight into the shared membershipPrivacy object, and
 * updatePrivacySettingsView rebuilds all rows from it after a visibility change or when the window
 * regains focus. Saving copies that object into a patch input and sends it to an endpoint picked
 * by app type; on success the me membership is reloaded, after which the sheet dismisses and
 * notifies the saved listener.
 */
package nl.alvinor.socie.module.account.privacy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipExtraField;
import nl.alvinor.socie.model.MembershipPrivacyValue;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.model.ScipioFirstNameFormat;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class PrivacySettingsFragment extends AbstractBottomSheetFullScreen {

    /**
     * Comes from the fragment arguments, or failing that from the me membership; it stays null if
     * neither is available, and both the load and the patch requests then receive null.
     */
    private String membershipId;
    /**
     * Null until the groups request answers, and stays null if it fails; it is passed to the group
     * picker and used to turn visibilityGroupIds into group names.
     */
    private MyGroupsResponse myGroups;
    /**
     * The working copy that every row listener and the visibility dialog change in place, and that
     * is also handed to the group picker. It is null until the first load finishes and stays null
     * if that load fails, in which case each refresh method returns early.
     */
    private CommunityEditableMembershipPrivacy membershipPrivacy;

    private BottomSheetToolbar toolbar;
    private TextView profileVisibilityButton;
    private IconTextView profileVisibilityWarningIconTextView;
    private View selectedGroupsView;
    private TextView selectedGroupsCountTextView;
    private TextView selectedGroupNamesTextView;
    /**
     * These group containers are emptied with removeAllViews and refilled on every refresh, so
     * rows built by an earlier refresh do not pile up.
     */
    private VisibleProfileDataGroupView personalizationGroupView;
    private VisibleProfileDataGroupView firstNameOrInitialsGroupView;
    private VisibleProfileDataGroupView personalInformationGroupView;
    private VisibleProfileDataGroupView contactInformationGroupView;
    private VisibleProfileDataGroupView addressGroupView;
    private VisibleProfileDataGroupView additionalInformationGroupView;
    /**
     * Hidden once the groups request answers, shown again while a patch is in flight, and hidden
     * once more only if the save fails.
     */
    private View loadingAnimationView;

    /**
     * Optional; only one listener is kept, and a later call to setOnSavedListener replaces the
     * earlier one. It is called only after the patch and the membership reload both succeed.
     */
    private OnSavedListener onSavedListener;

    /**
     * Stores the id under "membership_id", the same key setMembershipId reads back, so the two
     * must stay in step.
     */
    public static PrivacySettingsFragment newInstance(String membershipId) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        PrivacySettingsFragment privacySettingsFragment = new PrivacySettingsFragment();
        privacySettingsFragment.setArguments(args);
        return privacySettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.privacy_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the arguments.
        setMembershipId();

        // Init the views.
        initToolbar();
        // The views are looked up before the init methods below, because those methods attach
        // click listeners to these fields.
        profileVisibilityButton = view.findViewById(R.id.profile_visibility_button);
        profileVisibilityWarningIconTextView = view.findViewById(R.id.profile_visibility_warning_icon_text_view);
        selectedGroupsView = view.findViewById(R.id.selected_groups_view);
        selectedGroupsCountTextView = view.findViewById(R.id.selected_groups_count_text_view);
        selectedGroupNamesTextView = view.findViewById(R.id.selected_group_names_text_view);
        personalizationGroupView = view.findViewById(R.id.personalization_group_view);
        firstNameOrInitialsGroupView = view.findViewById(R.id.first_name_or_initials_group_view);
        personalInformationGroupView = view.findViewById(R.id.personal_information_group_view);
        contactInformationGroupView = view.findViewById(R.id.contact_information_group_view);
        addressGroupView = view.findViewById(R.id.address_group_view);
        additionalInformationGroupView = view.findViewById(R.id.additional_information_group_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        // Listeners are attached before any data exists; the profile visibility handler returns
        // early until membershipPrivacy has loaded.
        initProfileVisibilityButton();
        initSelectedGroupsView();

        // Load the data.
        loadEditableMembershipPrivacy();

        // Refresh the view when the window regains focus.
        ViewHelper.addWindowFocusReloadObserver(view, this::updatePrivacySettingsView);

        // Log the view opening.
        UtilAnalytics.logScreen(getContext(), "MEMBER_PRIVACY_UPDATE");
    }

    public void setOnSavedListener(OnSavedListener onSavedListener) {
        this.onSavedListener = onSavedListener;
    }

    @Override
    public void cancel() {
        madeChanges();
        super.cancel();
    }

    /**
     * The arguments take priority; the me membership id from DataController is only a fallback
     * when no id was passed.
     */
    private void setMembershipId() {
        if (getArguments() != null) {
            membershipId = getArguments().getString("membership_id");
        }

        // Backup in case membershipId is missing.
        if (membershipId == null) {
            Membership meMembership = DataController.getInstance().getMeMembership();
            if (meMembership != null) {
                membershipId = meMembership.get_id();
            }
        }
    }

    private void initToolbar() {
        // Both toolbar buttons are disabled by patchMembershipPrivacy while a save runs, and
        // re-enabled only if that save fails.
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_privacy_settings);
        toolbar.setLeftOnClickListener(view -> cancel());
        toolbar.setRightOnClickListener(view -> patchMembershipPrivacy());
    }

    /**
     * Taps are ignored while the fragment is detached or the privacy record is missing, including
     * after a failed load.
     */
    private void initProfileVisibilityButton() {
        profileVisibilityButton.setOnClickListener(view -> {
            if (getContext() == null || membershipPrivacy == null) {
                return;
            }

            // The dialog opens with the current level preselected.
            ProfileVisibilityDialog profileVisibilityDialog = new ProfileVisibilityDialog(getContext(), membershipPrivacy.visibilityLevel);
            profileVisibilityDialog.setOnSelectListener(visibilityLevel -> {
                membershipPrivacy.visibilityLevel = visibilityLevel;
                // Refreshing first updates the button text, enables or disables the field rows for
                // HIDDEN, and shows or hides the selected groups row before the picker opens.
                updatePrivacySettingsView();
                // Choosing SPECIFIED_GROUPS opens the group picker straight away, so a group list
                // can be chosen in the same step.
                if (visibilityLevel == MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS) {
                    showSelectGroups();
                }
            });
            profileVisibilityDialog.show();
        });
    }

    /**
     * This row is visible only while the level is SPECIFIED_GROUPS, and tapping it reopens the
     * group picker.
     */
    private void initSelectedGroupsView() {
        selectedGroupsView.setOnClickListener(view -> showSelectGroups());
    }

    private void showSelectGroups() {
        // myGroups may still be null here if the groups request failed or has not answered yet.
        SelectGroupsFragment selectGroupsFragment = SelectGroupsFragment.newInstance(myGroups);
        selectGroupsFragment.setMembershipPrivacy(membershipPrivacy);
        selectGroupsFragment.show(getChildFragmentManager(), "SELECT_GROUPS");
    }

    /**
     * The first request of the load chain. Whether it succeeds or fails, it goes on to
     * loadMyGroups, which is called only from here, so the groups request never starts before this
     * one answers.
     */
    private void loadEditableMembershipPrivacy() {
        VolleyFeedLoader.SocieVolleyFeedListener onLoadFinishedListener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy>() {
            @Override
            public void onResponse(CommunityEditableMembershipPrivacy response) {
                membershipPrivacy = response;

                // Generate a visibility level if this is still null.
                if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == null) {
                    if (MembershipHelper.isMembershipVisible(DataController.getInstance().getMeMembership())) {
                        membershipPrivacy.visibilityLevel = MembershipPrivacyVisibilityLevel.VISIBLE;
                    } else {
                        membershipPrivacy.visibilityLevel = MembershipPrivacyVisibilityLevel.HIDDEN;
                    }
                }

                loadMyGroups();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // After the base handler has handled the error, the failure is passed on as a null
                // response, which keeps the chain going to the groups request.
                super.onRequestFailed(statusCode, errorMessage);

                // Treat this as the data was loaded, if the loading failed show
                // an empty view.
                onResponse(null);
            }
        };

        // A CHURCH app type, compared case-insensitively, whose members module cannot edit
        // memberships uses the Scipio endpoint; every other case uses the general one.
        // patchMembershipPrivacy uses the same test, so reads and writes go to matching endpoints.
        // The community must already be loaded, because getCommunity and getAppType are
        // dereferenced without checks.
        if (DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
            new VolleyFeedLoader(onLoadFinishedListener, getContext()).getEditableScipioMembershipPrivacy(membershipId);
        } else {
            new VolleyFeedLoader(onLoadFinishedListener, getContext()).getEditableMembershipPrivacy(membershipId);
        }
    }

    /**
     * The last request of the load chain. A failure is treated like an empty answer, so
     * getSelectedGroups then returns nothing and the groups row shows the red "no selected groups"
     * text.
     */
    private void loadMyGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener onLoadFinishedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse>() {
            @Override
            public void onResponse(MyGroupsResponse response) {
                myGroups = response;
                // The view is refreshed before the loading animation is hidden.
                updatePrivacySettingsView();
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);

                // Treat this as the data was loaded, if the loading failed show
                // an empty view.
                onResponse(null);
            }
        };
        new VolleyFeedLoader(onLoadFinishedListener, getContext()).getMyGroups();
    }

    /**
     * Rebuilds every field row from membershipPrivacy. Each call creates new row views and clears
     * the containers, so the listeners on old rows are dropped. Because each row writes its state
     * into membershipPrivacy, toggles survive the rebuild. Returns early while detached or before
     * data exists.
     */
    private void updatePrivacySettingsView() {
        if (getContext() == null || membershipPrivacy == null) {
            return;
        }

        // Update the profile visibility.
        updateProfileVisibility();

        // Update the selected groups.
        updateSelectedGroups();

        // Init the input fields for different values.

        // Personalization.
        VisibleProfileDataView photoVisibleProfileDataView = getVisibleProfileDataView(R.string.common_profile_picture, membershipPrivacy.photo, newPrivacyValue -> membershipPrivacy.photo = newPrivacyValue, false);
        VisibleProfileDataView aboutVisibleProfileDataView = getVisibleProfileDataView(R.string.members_about_me, membershipPrivacy.about, newPrivacyValue -> membershipPrivacy.about = newPrivacyValue);
        personalizationGroupView.setTitle(R.string.members_personalization);
        personalizationGroupView.removeAllViews();
        personalizationGroupView.addView(photoVisibleProfileDataView);
        personalizationGroupView.addView(aboutVisibleProfileDataView);

        // SCIPIO first name format.
        PrivacySelectOptionView firstNameVisibleProfileDataView = new PrivacySelectOptionView(getContext());
        PrivacySelectOptionView initialsVisibleProfileDataView = new PrivacySelectOptionView(getContext());
        PrivacySelectOptionView firstNameInitialsVisibleProfileDataView = new PrivacySelectOptionView(getContext());
        // The group is shown only for the CHURCH app type and only when the server supplied a
        // format. Otherwise it is hidden, and the null format is sent unchanged on save.
        if (Util.isAppType(getContext(), "CHURCH") && membershipPrivacy.scipioFirstNameFormat != null) {
            firstNameVisibleProfileDataView.setTitle(R.string.members_first_name);
            firstNameVisibleProfileDataView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.FIRST_NAME);
            firstNameVisibleProfileDataView.setOnClickListener(v -> {
                membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.FIRST_NAME;
                firstNameVisibleProfileDataView.setChecked(true);
                initialsVisibleProfileDataView.setChecked(false);
                firstNameInitialsVisibleProfileDataView.setChecked(false);
            });
            initialsVisibleProfileDataView.setTitle(R.string.members_initials);
            initialsVisibleProfileDataView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.INITIALS);
            initialsVisibleProfileDataView.setOnClickListener(v -> {
                membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.INITIALS;
                firstNameVisibleProfileDataView.setChecked(false);
                initialsVisibleProfileDataView.setChecked(true);
                firstNameInitialsVisibleProfileDataView.setChecked(false);
            });

            firstNameInitialsVisibleProfileDataView.setTitle(R.string.members_first_name_initials_format);
            firstNameInitialsVisibleProfileDataView.setChecked(membershipPrivacy.scipioFirstNameFormat == ScipioFirstNameFormat.FIRST_NAME_INITIALS);
            firstNameInitialsVisibleProfileDataView.setOnClickListener(v -> {
                membershipPrivacy.scipioFirstNameFormat = ScipioFirstNameFormat.FIRST_NAME_INITIALS;
                firstNameVisibleProfileDataView.setChecked(false);
                initialsVisibleProfileDataView.setChecked(false);
                firstNameInitialsVisibleProfileDataView.setChecked(true);
            });

            firstNameOrInitialsGroupView.setTitle(R.string.members_first_name_format);
            firstNameOrInitialsGroupView.setVisibility(View.VISIBLE);
            firstNameOrInitialsGroupView.removeAllViews();
            firstNameOrInitialsGroupView.addView(firstNameVisibleProfileDataView);
            firstNameOrInitialsGroupView.addView(initialsVisibleProfileDataView);
            firstNameOrInitialsGroupView.addView(firstNameInitialsVisibleProfileDataView);
        } else {
            firstNameOrInitialsGroupView.setVisibility(View.GONE);
        }

        // Personal information.
        VisibleProfileDataView birthDateVisibleProfileDataView = getVisibleProfileDataView(R.string.members_date_of_birth, membershipPrivacy.birthDate, newPrivacyValue -> membershipPrivacy.birthDate = newPrivacyValue);
        VisibleProfileDataView genderVisibleProfileDataView = getVisibleProfileDataView(R.string.common_gender, membershipPrivacy.gender, newPrivacyValue -> membershipPrivacy.gender = newPrivacyValue);
        personalInformationGroupView.setTitle(R.string.members_personal_information);
        personalInformationGroupView.removeAllViews();
        personalInformationGroupView.addView(birthDateVisibleProfileDataView);
        personalInformationGroupView.addView(genderVisibleProfileDataView);

        // Contact information.
        VisibleProfileDataView emailAddressVisibleProfileDataView = getVisibleProfileDataView(R.string.common_email_address, membershipPrivacy.emailAddress, newPrivacyValue -> membershipPrivacy.emailAddress = newPrivacyValue);
        VisibleProfileDataView phoneNumberVisibleProfileDataView = getVisibleProfileDataView(R.string.common_phone_number, membershipPrivacy.phoneNumber, newPrivacyValue -> membershipPrivacy.phoneNumber = newPrivacyValue);
        VisibleProfileDataView mobileNumberVisibleProfileDataView = getVisibleProfileDataView(R.string.members_mobile_number, membershipPrivacy.mobileNumber, newPrivacyValue -> membershipPrivacy.mobileNumber = newPrivacyValue);
        // A single address switch used for the CHURCH app type. It is checked only when none of
        // the six address parts is HIDDEN, and null counts as not hidden. For example, street
        // VISIBLE with city HIDDEN gives an unchecked switch. Toggling it sets all six parts at
        // once.
        VisibleProfileDataView addressVisibleProfileDataView = new VisibleProfileDataView(getContext());
        addressVisibleProfileDataView.setTitle(R.string.members_address);
        // Allows up to ten description lines for the fullAddress text filled in below.
        addressVisibleProfileDataView.setDescriptionMaxLines(10);
        addressVisibleProfileDataView.setChecked(
                membershipPrivacy.streetName != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.houseNumber != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.addition != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.postalCode != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.city != MembershipPrivacyValue.HIDDEN &&
                        membershipPrivacy.country != MembershipPrivacyValue.HIDDEN
        );
        // The initial checked state is set before this listener exists, so setting up the row
        // writes nothing back to membershipPrivacy.
        addressVisibleProfileDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                membershipPrivacy.streetName = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.houseNumber = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.addition = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.postalCode = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.city = MembershipPrivacyValue.VISIBLE;
                membershipPrivacy.country = MembershipPrivacyValue.VISIBLE;
            } else {
                membershipPrivacy.streetName = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.houseNumber = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.addition = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.postalCode = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.city = MembershipPrivacyValue.HIDDEN;
                membershipPrivacy.country = MembershipPrivacyValue.HIDDEN;
            }
        });
        // A HIDDEN profile disables the switch and removes its listener, so the six stored address
        // values stay as they were and are still sent on save.
        if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.HIDDEN) {
            disableVisibleProfileDataView(addressVisibleProfileDataView);
        }
        contactInformationGroupView.setTitle(R.string.members_contact_information);
        contactInformationGroupView.removeAllViews();
        contactInformationGroupView.addView(emailAddressVisibleProfileDataView);
        contactInformationGroupView.addView(phoneNumberVisibleProfileDataView);
        contactInformationGroupView.addView(mobileNumberVisibleProfileDataView);
        // Outside the CHURCH app type this row is built but never attached.
        if (Util.isAppType(getContext(), "CHURCH")) {
            contactInformationGroupView.addView(addressVisibleProfileDataView);
        }

        // Address.
        VisibleProfileDataView streetNameVisibleProfileDataView = getVisibleProfileDataView(R.string.members_street, membershipPrivacy.streetName, newPrivacyValue -> membershipPrivacy.streetName = newPrivacyValue);
        VisibleProfileDataView houseNumberVisibleProfileDataView = getVisibleProfileDataView(R.string.members_house_number, membershipPrivacy.houseNumber, newPrivacyValue -> membershipPrivacy.houseNumber = newPrivacyValue);
        VisibleProfileDataView additionVisibleProfileDataView = getVisibleProfileDataView(R.string.members_addition, membershipPrivacy.addition, newPrivacyValue -> membershipPrivacy.addition = newPrivacyValue);
        VisibleProfileDataView postalCodeVisibleProfileDataView = getVisibleProfileDataView(R.string.members_zip_code, membershipPrivacy.postalCode, newPrivacyValue -> membershipPrivacy.postalCode = newPrivacyValue);
        VisibleProfileDataView cityVisibleProfileDataView = getVisibleProfileDataView(R.string.members_city, membershipPrivacy.city, newPrivacyValue -> membershipPrivacy.city = newPrivacyValue);
        VisibleProfileDataView countryVisibleProfileDataView = getVisibleProfileDataView(R.string.members_country, membershipPrivacy.country, newPrivacyValue -> membershipPrivacy.country = newPrivacyValue);

        // SCIPIO churches show the address within the contact information.
        if (Util.isAppType(getContext(), "CHURCH")) {
            addressGroupView.setVisibility(View.GONE);
        } else {
            addressGroupView.setTitle(R.string.members_address);
            addressGroupView.setVisibility(View.VISIBLE);
            addressGroupView.removeAllViews();
            addressGroupView.addView(streetNameVisibleProfileDataView);
            addressGroupView.addView(houseNumberVisibleProfileDataView);
            addressGroupView.addView(additionVisibleProfileDataView);
            addressGroupView.addView(postalCodeVisibleProfileDataView);
            addressGroupView.addView(cityVisibleProfileDataView);
            addressGroupView.addView(countryVisibleProfileDataView);
        }

        // Fill in the information.
        if (membershipPrivacy.membership != null) {
            // Person.
            if (membershipPrivacy.membership.person != null) {
                aboutVisibleProfileDataView.setDescription(membershipPrivacy.membership.person.about);
                LocalDate birthDate = membershipPrivacy.membership.person.getBirthDate();
                if (birthDate != null) {
                    // The date is formatted with Joda's short date style for the default locale; a
                    // missing birth date leaves the row without a description.
                    birthDateVisibleProfileDataView.setDescription(birthDate.toString(DateTimeFormat.shortDate()));
                }
                genderVisibleProfileDataView.setDescription(MembershipHelper.getGender(getContext(), membershipPrivacy.membership.person.gender));
                emailAddressVisibleProfileDataView.setDescription(membershipPrivacy.membership.person.emailAddress);
                phoneNumberVisibleProfileDataView.setDescription(membershipPrivacy.membership.person.phoneNumber);
                mobileNumberVisibleProfileDataView.setDescription(membershipPrivacy.membership.person.mobileNumber);
            }

            // Address.
            if (membershipPrivacy.membership.address != null) {
                streetNameVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.getStreetName());
                houseNumberVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.getHouseNumber());
                additionVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.getAddition());
                postalCodeVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.getPostalCode());
                cityVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.getCity());
                countryVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.getCountry());
                addressVisibleProfileDataView.setDescription(membershipPrivacy.membership.address.fullAddress);
            }

            // Extra fields.
            if (membershipPrivacy.membership.extraFields != null && membershipPrivacy.membership.extraFields.length > 0) {
                additionalInformationGroupView.setTitle(R.string.members_additional_information);
                additionalInformationGroupView.removeAllViews();
                String scipioFirstName = null;
                String scipioInitials = null;
                for (final MembershipExtraField membershipExtraField : membershipPrivacy.membership.extraFields) {
                    // Null entries in the array are skipped, and so is every entry if the fragment
                    // becomes detached part way through.
                    if (getContext() != null && membershipExtraField != null) {
                        // SCIPIO name fields describe the first name format options.
                        if ("scipioFirstName".equalsIgnoreCase(membershipExtraField.key)) {
                            firstNameVisibleProfileDataView.setDescription(membershipExtraField.value);
                            scipioFirstName = membershipExtraField.value;
                        } else if ("scipioInitials".equalsIgnoreCase(membershipExtraField.key)) {
                            initialsVisibleProfileDataView.setDescription(membershipExtraField.value);
                            scipioInitials = membershipExtraField.value;
                        } else {
                            VisibleProfileDataView visibleProfileDataView = new VisibleProfileDataView(getContext());
                            visibleProfileDataView.setDescription(membershipExtraField.value);

                            // The SCIPIO church state is shown under personalization.
                            if ("scipioChurchState".equalsIgnoreCase(membershipExtraField.key)) {
                                visibleProfileDataView.setTitle(R.string.members_ecclesiastical_state);
                                personalizationGroupView.addView(visibleProfileDataView);
                            } else {
                                visibleProfileDataView.setTitle(membershipExtraField.fieldName);
                                additionalInformationGroupView.setVisibility(View.VISIBLE);
                                additionalInformationGroupView.addView(visibleProfileDataView);
                            }

                            String extraFieldId = membershipExtraField._id;
                            // A row is checked unless the privacy map explicitly marks its id
                            // HIDDEN. A field without an id, or a missing map, counts as visible.
                            // For example, with the map {a: HIDDEN}, field a starts unchecked and
                            // field b starts checked.
                            visibleProfileDataView.setChecked(
                                    extraFieldId == null ||
                                            membershipPrivacy.extraFields == null ||
                                            membershipPrivacy.extraFields.get(extraFieldId) != MembershipPrivacyValue.HIDDEN
                            );
                            // The map is created on the first toggle if the server sent none. A
                            // field without an id cannot be stored, so toggling it changes nothing
                            // that is saved.
                            visibleProfileDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                if (extraFieldId == null) {
                                    return;
                                }
                                if (membershipPrivacy.extraFields == null) {
                                    membershipPrivacy.extraFields = new HashMap<>();
                                }
                                membershipPrivacy.extraFields.put(extraFieldId, isChecked ? MembershipPrivacyValue.VISIBLE : MembershipPrivacyValue.HIDDEN);
                            });
                            // This comes after the listener is set because disabling removes the
                            // listener; in the reverse order the listener would be attached again
                            // to a disabled row.
                            if (membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.HIDDEN) {
                                disableVisibleProfileDataView(visibleProfileDataView);
                            }
                        }
                    }
                }

                if (scipioFirstName != null && scipioInitials != null) {
                    firstNameInitialsVisibleProfileDataView.setDescription(scipioFirstName + " (" + scipioInitials + ")");
                }
            }
        }
    }

    /**
     * Defaults to respecting the visibility level, so the field is disabled while the profile is
     * HIDDEN.
     */
    private VisibleProfileDataView getVisibleProfileDataView(int titleRes, MembershipPrivacyValue membershipPrivacyValue, OnPrivacyValueChangedListener onPrivacyValueChangedListener) {
        // By default make the field respect the visibility level.
        return getVisibleProfileDataView(titleRes, membershipPrivacyValue, onPrivacyValueChangedListener, true);
    }

    /**
     * Builds one switch row bound to a single privacy field through the given setter. When it
     * respects the level and the profile is HIDDEN, the row is unchecked, disabled and has no
     * listener, so the stored value is left as it was and still sent on save. Otherwise the row is
     * checked unless the value is HIDDEN (null counts as visible), and toggling writes VISIBLE or
     * HIDDEN through the setter.
     */
    private VisibleProfileDataView getVisibleProfileDataView(int titleRes, MembershipPrivacyValue membershipPrivacyValue, OnPrivacyValueChangedListener onPrivacyValueChangedListener, boolean respectVisibilityLevel) {
        VisibleProfileDataView visibleProfileDataView = new VisibleProfileDataView(getContext());
        visibleProfileDataView.setTitle(titleRes);

        if (respectVisibilityLevel && membershipPrivacy != null && membershipPrivacy.visibilityLevel == MembershipPrivacyVisibilityLevel.HIDDEN) {
            disableVisibleProfileDataView(visibleProfileDataView);
        } else {
            // The checked state is set before the listener is attached, so building the row does
            // not call the setter.
            visibleProfileDataView.setChecked(membershipPrivacyValue != MembershipPrivacyValue.HIDDEN);
            visibleProfileDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    onPrivacyValueChangedListener.onChange(MembershipPrivacyValue.VISIBLE);
                } else {
                    onPrivacyValueChangedListener.onChange(MembershipPrivacyValue.HIDDEN);
                }
            });
        }
        return visibleProfileDataView;
    }

    /**
     * Unchecks the row, disables it and removes its listener, so the unchecked display never
     * writes HIDDEN into the privacy record.
     */
    private static void disableVisibleProfileDataView(VisibleProfileDataView visibleProfileDataView) {
        visibleProfileDataView.setChecked(false);
        visibleProfileDataView.setEnabled(false);
        visibleProfileDataView.setOnCheckedChangeListener(null);
    }

    /**
     * Sets the button text for the current level, or clears it when there is no level. It also
     * shows a yellow warning when the community hides profiles but this member's level is anything
     * other than HIDDEN.
     */
    private void updateProfileVisibility() {
        if (membershipPrivacy == null || membershipPrivacy.visibilityLevel == null) {
            profileVisibilityButton.setText(null);
        } else {
            switch (membershipPrivacy.visibilityLevel) {
                case VISIBLE:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_visible_title);
                    break;
                case MY_GROUPS:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_my_groups_title);
                    break;
                case SPECIFIED_GROUPS:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_specified_groups_title);
                    break;
                case HIDDEN:
                    profileVisibilityButton.setText(R.string.user_memberships_profile_hidden_title);
                    break;
            }
        }

        Community community = DataController.getInstance().getCommunity();
        // Every link in the settings chain must be present and profilesHidden must be true; a null
        // community or null settings simply hide the warning.
        if (community != null && community.memberSettings != null && community.memberSettings.privacy != null && community.memberSettings.privacy.profilesHidden && membershipPrivacy != null && membershipPrivacy.visibilityLevel != MembershipPrivacyVisibilityLevel.HIDDEN) {
            profileVisibilityWarningIconTextView.setIconText(R.string.fa_exclamation_triangle);
            profileVisibilityWarningIconTextView.setIconBackgroundColor(getResources().getColor(R.color.btnPrimaryYellow));
            profileVisibilityWarningIconTextView.setIconTextColor(getResources().getColor(R.color.white));
            profileVisibilityWarningIconTextView.setTitleTypeface(Typeface.DEFAULT);
            profileVisibilityWarningIconTextView.setTitleText(R.string.user_memberships_profile_visibility_warning);
            profileVisibilityWarningIconTextView.setDescriptionText(null);
            profileVisibilityWarningIconTextView.setVisibility(View.VISIBLE);
        } else {
            profileVisibilityWarningIconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The row is shown only for SPECIFIED_GROUPS. It shows the number of matched groups and their
     * names, or a red notice when none match.
     */
    private void updateSelectedGroups() {
        if (membershipPrivacy == null || membershipPrivacy.visibilityLevel != MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS) {
            selectedGroupsView.setVisibility(View.GONE);
        } else {
            selectedGroupsView.setVisibility(View.VISIBLE);

            List<AppendedGroup> selectedGroupList = getSelectedGroups();
            // The count is that of groups found in myGroups, so an id in visibilityGroupIds that
            // matches none of the user's groups is neither counted nor named.
            selectedGroupsCountTextView.setText(getString(R.string.user_memberships_selected_groups, String.valueOf(selectedGroupList.size())));

            if (selectedGroupList.isEmpty()) {
                selectedGroupNamesTextView.setText(R.string.user_memberships_no_selected_groups);
                selectedGroupNamesTextView.setTextColor(getResources().getColor(R.color.txtRed));
            } else {
                // The names are joined with ", ", so groups A and B give "A, B".
                Editable selectedGroupNamesEditable = new SpannableStringBuilder();
                for (AppendedGroup selectedGroup : selectedGroupList) {
                    if (selectedGroupNamesEditable.length() > 0) {
                        selectedGroupNamesEditable.append(", ");
                    }
                    selectedGroupNamesEditable.append(GroupHelper.getName(getContext(), selectedGroup));
                }
                selectedGroupNamesTextView.setText(selectedGroupNamesEditable);
                selectedGroupNamesTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
            }
        }
    }

    /**
     * Walks the admin groups, circles, districts, teams and others arrays in that order and keeps
     * each group whose id is in visibilityGroupIds. Null arrays, null groups and groups without an
     * id are skipped. The result is empty when groups, privacy or the id list are missing.
     */
    private List<AppendedGroup> getSelectedGroups() {
        List<AppendedGroup> selectedGroups = new ArrayList<>();
        if (myGroups != null && membershipPrivacy != null && membershipPrivacy.visibilityGroupIds != null) {
            final AppendedGroup[][] groups = {
                    myGroups.adminGroups,
                    myGroups.circles,
                    myGroups.districts,
                    myGroups.teams,
                    myGroups.others
            };
            for (final AppendedGroup[] groupList : groups) {
                if (groupList != null) {
                    for (AppendedGroup appendedGroup : groupList) {
                        if (appendedGroup != null && appendedGroup._id != null && membershipPrivacy.visibilityGroupIds.contains(appendedGroup._id)) {
                            selectedGroups.add(appendedGroup);
                        }
                    }
                }
            }
        }
        return selectedGroups;
    }

    /**
     * Copies every editable field into a new patch input and sends it. If the privacy record never
     * loaded, an empty input is sent. Fields still null are copied as null.
     */
    private void patchMembershipPrivacy() {
        CommunityEditableMembershipPrivacyPatchInput communityEditableMembershipPrivacyPatchInput = new CommunityEditableMembershipPrivacyPatchInput();
        if (membershipPrivacy != null) {
            communityEditableMembershipPrivacyPatchInput.visibilityLevel = membershipPrivacy.visibilityLevel;
            communityEditableMembershipPrivacyPatchInput.visibilityGroupIds = membershipPrivacy.visibilityGroupIds;
            communityEditableMembershipPrivacyPatchInput.scipioFirstNameFormat = membershipPrivacy.scipioFirstNameFormat;
            communityEditableMembershipPrivacyPatchInput.photo = membershipPrivacy.photo;
            communityEditableMembershipPrivacyPatchInput.about = membershipPrivacy.about;
            communityEditableMembershipPrivacyPatchInput.birthDate = membershipPrivacy.birthDate;
            communityEditableMembershipPrivacyPatchInput.gender = membershipPrivacy.gender;
            communityEditableMembershipPrivacyPatchInput.emailAddress = membershipPrivacy.emailAddress;
            communityEditableMembershipPrivacyPatchInput.phoneNumber = membershipPrivacy.phoneNumber;
            communityEditableMembershipPrivacyPatchInput.mobileNumber = membershipPrivacy.mobileNumber;
            communityEditableMembershipPrivacyPatchInput.streetName = membershipPrivacy.streetName;
            communityEditableMembershipPrivacyPatchInput.houseNumber = membershipPrivacy.houseNumber;
            communityEditableMembershipPrivacyPatchInput.addition = membershipPrivacy.addition;
            communityEditableMembershipPrivacyPatchInput.postalCode = membershipPrivacy.postalCode;
            communityEditableMembershipPrivacyPatchInput.city = membershipPrivacy.city;
            communityEditableMembershipPrivacyPatchInput.country = membershipPrivacy.country;

            // Copy the extra field privacy values into a new map.
            communityEditableMembershipPrivacyPatchInput.extraFields = new HashMap<>();
            if (membershipPrivacy.extraFields != null) {
                communityEditableMembershipPrivacyPatchInput.extraFields.putAll(membershipPrivacy.extraFields);
            }
        }

        // SCIPIO churches without editable memberships use the Scipio endpoint.
        if (DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
            new VolleyFeedLoader(new OnMembershipPrivacyPatchedListener(), getContext()).patchEditableScipioMembershipPrivacy(membershipId, communityEditableMembershipPrivacyPatchInput);
        } else {
            new VolleyFeedLoader(new OnMembershipPrivacyPatchedListener(), getContext()).patchEditableMembershipPrivacy(membershipId, communityEditableMembershipPrivacyPatchInput);
        }

        // Show a loading animation.
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by a failed patch and a failed membership reload, so in either case the user can try
     * saving again or cancel.
     */
    private void onMembershipPrivacyPatchFailed() {
        // Reenable the top buttons and remove the loading animation.
        toolbar.setLeftEnabled(true);
        toolbar.setRightEnabled(true);
        loadingAnimationView.setVisibility(View.GONE);
    }

    /**
     * The second step of a save, run once the patch has succeeded. A reload failure is handled
     * like a patch failure, even though the privacy change itself was accepted.
     */
    private class OnMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {

        @Override
        public void onResponse(Membership response) {
            // Dismisses first, then shows the saved toast, notifies the listener, records
            // membershipId in DataController as updated and logs the analytics event.
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);

            // Check if anyone is listening for saves.
            if (onSavedListener != null) {
                onSavedListener.onSave();
            }

            // Mark the membership as updated.
            DataController.getInstance().setObjectIdToUpdate(membershipId);

            // Log the saved action.
            UtilAnalytics.logEvent(getContext(), "USER_PRIVACY_SAVED");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            onMembershipPrivacyPatchFailed();
        }
    }

    /**
     * The patch returns no body, so success just starts reloading the me membership before the
     * sheet is closed.
     */
    private class OnMembershipPrivacyPatchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            // Load the membership.
            new VolleyFeedLoader(new OnMembershipLoadedListener(), getContext()).getMeMembership();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            onMembershipPrivacyPatchFailed();
        }
    }

    /**
     * Lets the host screen react once a save has finished.
     */
    @FunctionalInterface
    public interface OnSavedListener {
        void onSave();
    }

    /**
     * Each implementation is a small lambda that writes one field of membershipPrivacy, which lets
     * getVisibleProfileDataView bind any field without knowing its name.
     */
    @FunctionalInterface
    private interface OnPrivacyValueChangedListener {
        void onChange(MembershipPrivacyValue newPrivacyValue);
    }
}
