/*
 * Shows one member's profile. The fragment reads a membership id from its arguments and checks
 * access to the members module. If access is missing it first sends the user to a verification
 * activity; otherwise it fetches the membership through VolleyFeedLoader. Each response is stored
 * in the membership field and rendered by updateContents, which first hides every optional part
 * and then lets each update method reveal only what has data, so a reload rebuilds the screen from
 * scratch. Preferences of the members module set section titles and how a birth date is shown, and
 * tapping most info rows opens a bottom sheet with copy and type-specific actions.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AllUnitedLeague;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.GroupType;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.FaImageButton;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.WidgetAvatar;
import nl.alvinor.socie.widget.WidgetGenericRow;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Keeps a reference to every view it fills, found once in onViewCreated, plus the last loaded
 * membership; all rendering reads from that one membership field.
 */
public class MembershipFragment extends Fragment {

    /**
     * Base of the chat link; the WhatsApp button handler appends the cleaned mobile number to it.
     */
    private static final String WHATSAPP_API_SEND_PHONE_URL = "https://api.whatsapp.com/send?phone=";
    /**
     * Joda-Time pattern for the date-of-birth text in the age row, used both alone and in the
     * combined age-and-date form.
     */
    private static final String BIRTH_DATE_PATTERN = "d MMMM YYYY";

    /**
     * Resolved once when the fragment is constructed and may be null; then loadMembership requests
     * nothing and the preference-driven titles keep their layout defaults.
     */
    private final nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("MEMBERS");
    /**
     * Read from the required arguments under the key membership_id, and used for the request, the
     * analytics call, the reload check and the re-navigation after verification.
     */
    private String membershipId;
    /**
     * Null until the first successful response. Every update method except updateToolbar and
     * updateAvatar dereferences it without a check, so they must only run from updateContents.
     */
    private CommunityMembershipResponse membership;

    private WidgetAvatar avatarWidget;
    private TextView nameText;
    private TextView subLabelText;
    private TextView tennisRatingSingleIcon;
    private TextView tennisRatingSingleText;
    private TextView tennisRatingDoubleIcon;
    private TextView tennisRatingDoubleText;
    private TextView padelRatingIcon;
    private TextView padelRatingText;
    private TextView aboutText;
    /**
     * Zero means not captured yet. The first time an about text is shown, the layout's max line
     * count is stored here and reused on later reloads instead of being read from the view again.
     */
    private int aboutTextCollapsedMaxLines;
    private View whatsappButton;
    private FaImageButton emailButton;
    private FaImageButton moreButton;

    private View teamsContainer;
    private RecyclerView teamsRecyclerView;
    /**
     * The adapters are created with the fragment and attached once in the setup methods; reloads
     * only hand them new lists.
     */
    private final AdapterMembershipGroups teamsAdapter = new AdapterMembershipGroups();
    private View familyMembersContainer;
    private RecyclerView familyMembersRecyclerView;
    private final AdapterFamilyMembers familyMembersAdapter = new AdapterFamilyMembers();
    private View circlesContainer;
    private TextView circlesTitleText;
    private RecyclerView circlesRecyclerView;
    private final AdapterMembershipGroups circlesAdapter = new AdapterMembershipGroups();
    private View groupsContainer;
    private TextView groupsTitleText;
    private RecyclerView groupsRecyclerView;
    /**
     * Circles, groups and teams share one adapter class and differ only in the group type filtered
     * into them.
     */
    private final AdapterMembershipGroups groupsAdapter = new AdapterMembershipGroups();

    private View unionDataContainer;
    private WidgetGenericRow tennisRatingSingleInfo;
    private WidgetGenericRow tennisRatingDoubleInfo;
    private WidgetGenericRow padelRatingInfo;
    private WidgetGenericRow unionNumberInfo;
    private TextView viewPlayerProfileButton;
    private View generalContainer;
    /**
     * Child count of the general info container as inflated from the layout. Rows added by
     * updateExtraFields sit at and after this index, which is how resetDefaultAttributes finds and
     * removes them.
     */
    private int defaultGeneralInfoWidgetCount;
    private ViewGroup generalInfoContainer;
    private WidgetGenericRow districtInfo;
    private WidgetGenericRow churchStateInfo;
    private WidgetGenericRow otherUnionNumberInfo;
    private WidgetGenericRow phoneInfo;
    private WidgetGenericRow mobileInfo;
    private WidgetGenericRow emailInfo;
    private WidgetGenericRow ageInfo;
    private WidgetGenericRow addressInfo;

    /**
     * Visible until the first response has been rendered, then hidden; later reloads leave it
     * hidden.
     */
    private View loadingAnimationContainer;

    /**
     * Passing the layout to the Fragment constructor lets the framework inflate it, so
     * onViewCreated can look views up directly.
     */
    public MembershipFragment() {
        super(R.layout.membership_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view lookups happen here before anything else touches these fields; every update
        // method relies on the references being non-null.
        avatarWidget = requireView().findViewById(R.id.avatar_widget);
        nameText = requireView().findViewById(R.id.name_text);
        subLabelText = requireView().findViewById(R.id.sub_label_text);
        tennisRatingSingleIcon = requireView().findViewById(R.id.tennis_rating_single_icon);
        tennisRatingSingleText = requireView().findViewById(R.id.tennis_rating_single_text);
        tennisRatingDoubleIcon = requireView().findViewById(R.id.tennis_rating_double_icon);
        tennisRatingDoubleText = requireView().findViewById(R.id.tennis_rating_double_text);
        padelRatingIcon = requireView().findViewById(R.id.padel_rating_icon);
        padelRatingText = requireView().findViewById(R.id.padel_rating_text);
        aboutText = requireView().findViewById(R.id.about_text);
        whatsappButton = requireView().findViewById(R.id.whatsapp_button);
        emailButton = requireView().findViewById(R.id.email_button);
        moreButton = requireView().findViewById(R.id.more_button);
        teamsContainer = requireView().findViewById(R.id.teams_container);
        teamsRecyclerView = requireView().findViewById(R.id.teams_recycler_view);
        familyMembersContainer = requireView().findViewById(R.id.family_members_container);
        familyMembersRecyclerView = requireView().findViewById(R.id.family_members_recycler_view);
        circlesContainer = requireView().findViewById(R.id.circles_container);
        circlesTitleText = requireView().findViewById(R.id.circles_title_text);
        circlesRecyclerView = requireView().findViewById(R.id.circles_recycler_view);
        groupsContainer = requireView().findViewById(R.id.groups_container);
        groupsTitleText = requireView().findViewById(R.id.groups_title_text);
        groupsRecyclerView = requireView().findViewById(R.id.groups_recycler_view);
        unionDataContainer = requireView().findViewById(R.id.union_data_container);
        tennisRatingSingleInfo = requireView().findViewById(R.id.tennis_rating_single_info);
        tennisRatingDoubleInfo = requireView().findViewById(R.id.tennis_rating_double_info);
        padelRatingInfo = requireView().findViewById(R.id.padel_rating_info);
        unionNumberInfo = requireView().findViewById(R.id.union_number_info);
        viewPlayerProfileButton = requireView().findViewById(R.id.view_player_profile_button);
        generalContainer = requireView().findViewById(R.id.general_container);
        generalInfoContainer = requireView().findViewById(R.id.general_info_container);
        otherUnionNumberInfo = requireView().findViewById(R.id.other_union_number_info);
        districtInfo = requireView().findViewById(R.id.district_info);
        churchStateInfo = requireView().findViewById(R.id.church_state_info);
        phoneInfo = requireView().findViewById(R.id.phone_info);
        mobileInfo = requireView().findViewById(R.id.mobile_info);
        emailInfo = requireView().findViewById(R.id.email_info);
        ageInfo = requireView().findViewById(R.id.age_info);
        addressInfo = requireView().findViewById(R.id.address_info);
        loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_container);

        // requireArguments throws when the fragment was opened without arguments, so any
        // navigation to this screen must pass a bundle carrying membership_id.
        membershipId = requireArguments().getString("membership_id");

        // Captured before any extra-field rows exist, so it equals the static row count from the
        // layout; capturing it after a render would make the reset keep stale rows.
        defaultGeneralInfoWidgetCount = generalInfoContainer.getChildCount();
        // Each list gets its layout manager, divider and adapter exactly once; doing this on every
        // reload would stack extra divider decorations.
        setupTeams();
        setupGroups();
        setupFamilyMembers();
        setupCircles();
        // The membership is still null here, so the toolbar is set up without a name;
        // updateContents sets it again with the member's full name.
        updateToolbar();

        // Without module access no request is made. The verification activity is started instead,
        // and its result is handled in onActivityResult under the same request code.
        if (!ModuleHelper.hasAccessToModule(module)) {
            Intent verificationIntent = new Intent(requireContext(), VerificationRequiredActivity.class);
            startActivityForResult(verificationIntent, 1346);
        } else {
            loadMembership();
        }

        UtilAnalytics.logScreen(requireContext(), "Member", "membership_id", membershipId);
        // Runs on window focus changes but refetches only when the data controller's
        // removeObjectIdToUpdate returns true for this id, so regaining focus alone does not
        // reload.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(membershipId)) {
                loadMembership();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the verification request is handled. Under MainActivity the current destination is
        // popped, and on success the same destination is pushed again with the same id, so a fresh
        // fragment repeats the access check and loads. In any other host the activity is finished
        // and, on success, restarted with its original intent.
        if (requestCode == 1346) {
            if (requireActivity() instanceof MainActivity) {
                NavController navController = NavigationHelper.getNavController(getContext());
                // With no nav controller nothing happens, and the screen stays open without
                // content.
                if (navController != null) {
                    // Popping before re-navigating keeps the back stack from gaining a second copy
                    // of this screen.
                    navController.navigateUp();
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle bundle = new Bundle();
                        bundle.putString("membership_id", membershipId);
                        navController.navigate(R.id.membership_fragment, bundle);
                    }
                }
            } else {
                requireActivity().finish();
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(requireActivity().getIntent());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Vertical list with dividers, set up once from onViewCreated.
     */
    private void setupTeams() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        teamsRecyclerView.setLayoutManager(layoutManager);
        teamsRecyclerView.addItemDecoration(getGroupsItemDecoration());
        teamsRecyclerView.setAdapter(teamsAdapter);
    }

    private void setupGroups() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        groupsRecyclerView.setLayoutManager(layoutManager);
        groupsRecyclerView.addItemDecoration(getGroupsItemDecoration());
        groupsRecyclerView.setAdapter(groupsAdapter);
    }

    /**
     * Family members scroll horizontally and, unlike the group lists, get no divider decoration.
     */
    private void setupFamilyMembers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        familyMembersRecyclerView.setLayoutManager(layoutManager);
        familyMembersRecyclerView.setAdapter(familyMembersAdapter);
    }

    private void setupCircles() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        circlesRecyclerView.setLayoutManager(layoutManager);
        circlesRecyclerView.addItemDecoration(getGroupsItemDecoration());
        circlesRecyclerView.setAdapter(circlesAdapter);
    }

    /**
     * Does nothing when the members module is missing. The listener can be called after the
     * fragment has been detached, hence the context check before any view is touched.
     */
    public void loadMembership() {
        VolleyFeedLoader.VolleyFeedListener<CommunityMembershipResponse> feedListener = new VolleyFeedLoader.VolleyFeedListener<CommunityMembershipResponse>() {
            @Override
            public void onResponse(CommunityMembershipResponse response) {
                if (getContext() == null) {
                    return;
                }
                if (!MembershipHelper.isMembershipVisible(response.appendedMembership)) {
                    // A profile that is not visible shows a toast and navigates up.
                    ToastHelper.showSocieToast(getContext(), getString(R.string.members_profile_hidden));
                    NavigationHelper.navigateUp(getContext());
                }
                // The response replaces the previous membership before rendering, so every update
                // method in this pass reads the same data.
                membership = response;
                updateContents();
                loadingAnimationContainer.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int code, ErrorMessage errorMessage) {
                // Every failure, whatever its code, shows the same hidden-profile message and
                // leaves the screen.
                ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
                NavigationHelper.navigateUp(getContext());
            }
        };

        if (module != null) {
            new VolleyFeedLoader(feedListener, requireContext()).getMembership(membershipId);
        }
    }

    /**
     * The order matters. The reset hides every optional part first. updateGeneralInfo hides the
     * general container before deciding on it, so updateExtraFields must run after it, or the rows
     * it adds would sit inside a hidden container.
     */
    private void updateContents() {
        if (getContext() == null) {
            return;
        }
        resetDefaultAttributes();
        updateToolbar();
        updateAvatar();
        updateName();
        updateSubLabel();
        updateTennisRatings();
        updateAboutText();
        updateContactButtons();
        updateTeams();
        updateFamilyMembers();
        updateCircles();
        updateGroups();
        updateUnionData();
        updateGeneralInfo();
        updateExtraFields();
    }

    /**
     * Returns every data-driven view to its empty state, so a reload that has less data than the
     * previous response leaves none of the old rows or buttons visible.
     */
    private void resetDefaultAttributes() {
        avatarWidget.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_display));
        subLabelText.setVisibility(View.GONE);
        tennisRatingSingleIcon.setVisibility(View.GONE);
        tennisRatingSingleText.setVisibility(View.GONE);
        tennisRatingDoubleIcon.setVisibility(View.GONE);
        tennisRatingDoubleText.setVisibility(View.GONE);
        padelRatingIcon.setVisibility(View.GONE);
        padelRatingText.setVisibility(View.GONE);
        aboutText.setVisibility(View.GONE);
        whatsappButton.setVisibility(View.GONE);
        emailButton.setVisibility(View.GONE);

        // Restores the more button's label, which updateContactButtons clears whenever a WhatsApp
        // or email button is shown.
        moreButton.setImageText(getString(R.string.fa_ellipsis_h));
        moreButton.setText(getString(R.string.common_more));

        teamsContainer.setVisibility(View.GONE);
        familyMembersContainer.setVisibility(View.GONE);
        circlesContainer.setVisibility(View.GONE);
        groupsContainer.setVisibility(View.GONE);

        unionDataContainer.setVisibility(View.GONE);
        // Each fixed info row is hidden and given the blue icon style here. The update methods set
        // only glyph, labels, text and visibility, so colour and background come from this loop.
        WidgetGenericRow[] genericRowArray = {
                tennisRatingSingleInfo,
                tennisRatingDoubleInfo,
                padelRatingInfo,
                unionNumberInfo,
                otherUnionNumberInfo,
                districtInfo,
                churchStateInfo,
                phoneInfo,
                mobileInfo,
                emailInfo,
                ageInfo,
                addressInfo,
        };
        for (WidgetGenericRow genericInfoRow : genericRowArray) {
            genericInfoRow.setVisibility(View.GONE);
            genericInfoRow.setIconColor(getResources().getColor(R.color.txtBlue));
            genericInfoRow.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
        }
        viewPlayerProfileButton.setVisibility(View.GONE);
        // Removes only the views after the layout's own children. Example: with N static rows and
        // three extra-field rows the container holds N+3 children, so three views are removed
        // starting at index N; with none added the count is zero and nothing is removed.
        generalInfoContainer.removeViewsInLayout(defaultGeneralInfoWidgetCount, generalInfoContainer.getChildCount() - defaultGeneralInfoWidgetCount);
    }

    /**
     * Looks the toolbar up on each call rather than caching it. The title is the full name once a
     * membership is loaded; before that the helper's default setup is used.
     */
    private void updateToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if (membership != null) {
            ToolbarHelper.init(toolbar, MembershipHelper.getFullName(requireContext(), membership.appendedMembership));
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    /**
     * The placeholder letters come from the membership when it has one. The click handler keeps
     * this render's image URL and opens the media viewer only when that URL is non-empty, so with
     * no avatar a tap does nothing.
     */
    private void updateAvatar() {
        avatarWidget.setBorderRadiusRounded();
        if (membership != null) {
            if (membership.appendedMembership != null) {
                avatarWidget.setPlaceholderText(membership.appendedMembership.avatarLetters);
            }
            String imageUrl = MembershipHelper.getAvatarUrl(requireContext(), membership.appendedMembership);
            avatarWidget.setImageURI(imageUrl);
            avatarWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        MediaViewerFragment fragment = MediaViewerFragment.newInstance(imageUrl, true);
                        fragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
                    }
                }
            });
        }
    }

    /**
     * Requires membership to be set; called only from updateContents.
     */
    private void updateName() {
        String fullName = MembershipHelper.getFullName(requireContext(), membership.appendedMembership);
        nameText.setText(fullName);
    }

    private void updateSubLabel() {
        String subLabel = membership.subtitle;
        // A null or empty subtitle leaves the label hidden from the reset.
        if (!TextUtils.isEmpty(subLabel)) {
            subLabelText.setVisibility(View.VISIBLE);
            subLabelText.setText(subLabel);
        }
    }

    private void updateAboutText() {
        String about = membership.person.about;
        if (!TextUtils.isEmpty(about)) {
            aboutText.setVisibility(View.VISIBLE);
            // Guarded by the zero sentinel so the limit is captured only once, on the first
            // non-empty about text.
            if (aboutTextCollapsedMaxLines == 0) {
                aboutTextCollapsedMaxLines = aboutText.getMaxLines();
            }
            TextViewHelper.setShowMoreText(aboutText, about, aboutTextCollapsedMaxLines);
        }
    }

    /**
     * A new more-info sheet is built on each render so that it holds the current membership. The
     * isShowing guard keeps a second tap from showing it again while it is open.
     */
    private void updateContactButtons() {
        if (module != null) {
            BottomSheetMoreContactInfo moreInfoBottomSheet = new BottomSheetMoreContactInfo(requireContext(), module.get_id(), membership);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!moreInfoBottomSheet.isShowing()) {
                        moreInfoBottomSheet.show();
                    }
                }
            });
        }

        String mobileNumber = membership.person.mobileNumber;
        if (!TextUtils.isEmpty(mobileNumber)) {
            whatsappButton.setVisibility(View.VISIBLE);
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps only digits and plus signs, then normalises. Example: "06 1234 5678"
                    // becomes "0612345678" (ten characters, starting with 06), then "31612345678".
                    // "0031 6 12345678" becomes "0031612345678" (thirteen characters, starting
                    // with 00), then "31612345678". A number starting with + keeps its plus sign.
                    String modifiedPhoneNumber = mobileNumber.replaceAll("[^0-9+]", "");
                    if (modifiedPhoneNumber.length() == 10 && modifiedPhoneNumber.startsWith("06")) {
                        // If only a 10-digit number is provided starting with 06 assume its a Dutch mobile number
                        modifiedPhoneNumber = "31" + modifiedPhoneNumber.substring(1, 10);
                    }
                    // Because of the length check of at least thirteen, shorter numbers that
                    // merely start with 00 pass through unchanged.
                    if (modifiedPhoneNumber.length() >= 13 && modifiedPhoneNumber.startsWith("00")) {
                        // Strip the leading 00 international prefix
                        modifiedPhoneNumber = modifiedPhoneNumber.substring(2);
                    }
                    String url = WHATSAPP_API_SEND_PHONE_URL + modifiedPhoneNumber;
                    ActionHelper.openUrlExternal(requireContext(), url, "WhatsApp Opened");
                }
            });
            // Once a direct contact button is visible, the more button drops its text label and
            // shows only its icon.
            moreButton.setText(null);
        }

        String email = membership.person.emailAddress;
        if (!TextUtils.isEmpty(email)) {
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setImageText(getString(R.string.fa_envelope));
            emailButton.setText(getString(R.string.common_email));
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionHelper.openEmailApp(requireContext(), email);
                }
            });
            moreButton.setText(null);
        }
    }

    /**
     * The general container starts hidden and any row that has a value turns it on, so a member
     * with none of these values shows no general section at all.
     */
    private void updateGeneralInfo() {
        generalContainer.setVisibility(View.GONE);

        String addressMultiline = null;
        // A full address from the response is used as it is; otherwise the helper builds the
        // multi-line text from the address object.
        if (membership.address != null && membership.address.fullAddress != null) {
            addressMultiline = membership.address.fullAddress;
        } else {
            addressMultiline = AddressHelper.getAddressMultiLine(membership.address);
        }

        // Address
        if (!TextUtils.isEmpty(addressMultiline)) {
            String addressText = addressMultiline;
            generalContainer.setVisibility(View.VISIBLE);
            addressInfo.setVisibility(View.VISIBLE);
            addressInfo.setIcon(getString(R.string.fa_map_marker_alt));
            addressInfo.setText(getString(R.string.members_address));
            addressInfo.setTextRightMaxLines(4);
            addressInfo.setTextRight(addressText);
            // The sheet shows the multi-line text, but the maps action receives the single-line
            // form, because the location option prefers locationText over the displayed text.
            addressInfo.setOnClickListener(v -> {
                String addressSingleLine = AddressHelper.getAddressSingleLine(membership.address);
                showGeneralInfoBottomSheet(R.string.members_address, addressText, ExtraField.Type.LOCATION, addressSingleLine);
            });
        }

        String phoneNumber = membership.person.phoneNumber;
        // Phone number
        if (!TextUtils.isEmpty(phoneNumber)) {
            generalContainer.setVisibility(View.VISIBLE);
            phoneInfo.setVisibility(View.VISIBLE);
            phoneInfo.setIcon(getString(R.string.fa_phone));
            phoneInfo.setText(getString(R.string.common_phone_number));
            phoneInfo.setTextRight(phoneNumber);
            phoneInfo.setOnClickListener(v -> {
                // The PHONE_NUMBER type adds a dial action above copy in the sheet.
                showGeneralInfoBottomSheet(R.string.common_phone_number, phoneNumber, ExtraField.Type.PHONE_NUMBER);
            });
        }

        // Mobile number
        String mobileNumber = membership.person.mobileNumber;
        if (!TextUtils.isEmpty(mobileNumber)) {
            generalContainer.setVisibility(View.VISIBLE);
            mobileInfo.setVisibility(View.VISIBLE);
            mobileInfo.setIcon(getString(R.string.fa_mobile));
            mobileInfo.setText(getString(R.string.members_mobile_number));
            mobileInfo.setTextRight(mobileNumber);
            mobileInfo.setOnClickListener(v -> {
                showGeneralInfoBottomSheet(R.string.members_mobile_number, mobileNumber, ExtraField.Type.PHONE_NUMBER);
            });
        }

        // Email address
        String emailAddress = membership.person.emailAddress;
        if (!TextUtils.isEmpty(emailAddress)) {
            generalContainer.setVisibility(View.VISIBLE);
            emailInfo.setVisibility(View.VISIBLE);
            emailInfo.setIcon(getString(R.string.fa_envelope));
            emailInfo.setText(getString(R.string.common_email_address));
            emailInfo.setTextRight(emailAddress);
            emailInfo.setOnClickListener(v -> {
                showGeneralInfoBottomSheet(R.string.common_email_address, emailAddress, ExtraField.Type.EMAIL);
            });
        }

        // Age (and birthday)
        if (module != null) {
            // Null preferences skip the age row entirely. A null birthDate setting counts as AGE
            // and HIDE suppresses the row. AGE shows whole years and DATE the formatted date. Any
            // other value shows both on two lines, which is why the right-hand text allows two
            // lines.
            ModulePreferences modulePreferences = module.getPreferences();
            if (modulePreferences != null) {
                String birthDateVisibility = modulePreferences.getBirthDate();
                birthDateVisibility = birthDateVisibility != null ? birthDateVisibility : "AGE";
                if (!birthDateVisibility.equalsIgnoreCase("HIDE")) {
                    LocalDate birthDate = membership.person.getBirthDate();
                    if (birthDate != null) {
                        generalContainer.setVisibility(View.VISIBLE);
                        ageInfo.setVisibility(View.VISIBLE);
                        ageInfo.setIcon(getString(R.string.fa_calendar));
                        ageInfo.setTextRightMaxLines(2);
                        // Counts completed whole years up to today, so the age rises only on or
                        // after the birthday.
                        int years = Years.yearsBetween(birthDate, LocalDate.now()).getYears();
                        String yearsLabel = null;
                        if (birthDateVisibility.equalsIgnoreCase("AGE")) {
                            ageInfo.setText(getString(R.string.members_age));
                            yearsLabel = getString(R.string.common_years_many, String.valueOf(years));
                        } else if (birthDateVisibility.equalsIgnoreCase("DATE")) {
                            ageInfo.setText(getString(R.string.members_date_of_birth));
                            yearsLabel = birthDate.toString(BIRTH_DATE_PATTERN);
                        } else {
                            ageInfo.setText(getString(R.string.members_age) + '\n' + getString(R.string.members_date_of_birth));
                            yearsLabel = getString(R.string.common_years_many, String.valueOf(years)) + '\n' + birthDate.toString(BIRTH_DATE_PATTERN);
                        }
                        ageInfo.setTextRight(yearsLabel);
                        // Copied to an effectively final local for the lambda. The sheet title is
                        // read from the row's label at tap time, so it matches the chosen mode.
                        String ageText = yearsLabel;
                        ageInfo.setOnClickListener(v -> {
                            showGeneralInfoBottomSheet(ageInfo.getText(), ageText);
                        });
                    }
                }
            }
        }

        Map<String, Object> extraFields = membership.extraFields;
        if (extraFields != null) {
            boolean showChurchState = true;
            // Church state is shown unless the preferences turn it off; with no preferences it
            // defaults to shown.
            ModulePreferences modulePreferences = module.getPreferences();
            if (modulePreferences != null) {
                showChurchState = modulePreferences.showChurchState;
            }
            if (showChurchState && extraFields.containsKey("scipioChurchState")) {
                String churchState = String.valueOf(extraFields.get("scipioChurchState"));
                if (!TextUtils.isEmpty(churchState)) {
                    // Capitalises only the first character. Example: "member" becomes "Member".
                    churchState = churchState.substring(0, 1).toUpperCase() + churchState.substring(1);
                    String finalChurchState = churchState;
                    generalContainer.setVisibility(View.VISIBLE);
                    churchStateInfo.setVisibility(View.VISIBLE);
                    churchStateInfo.setIcon(getString(R.string.fa_church));
                    churchStateInfo.setText(getString(R.string.members_ecclesiastical_state));
                    churchStateInfo.setTextRight(finalChurchState);
                    churchStateInfo.setOnClickListener(v -> {
                        showGeneralInfoBottomSheet(R.string.members_ecclesiastical_state, finalChurchState);
                    });
                }
            }

            // This runs only when extraFields is non-null. Only the first district group is shown,
            // and tapping the row opens that group instead of a bottom sheet.
            List<AppendedGroup> districts = GroupHelper.filter(membership.appendedGroups, GroupType.DISTRICT);
            if (!districts.isEmpty()) {
                AppendedGroup district = districts.get(0);
                generalContainer.setVisibility(View.VISIBLE);
                districtInfo.setVisibility(View.VISIBLE);
                districtInfo.setIcon(getString(R.string.fa_map_marked_alt));
                // A non-empty districtsName from the preferences replaces the default district
                // label.
                if (module.getPreferences() != null && !TextUtils.isEmpty(module.getPreferences().districtsName)) {
                    districtInfo.setText(module.getPreferences().districtsName);
                } else {
                    districtInfo.setText(getString(R.string.members_district));
                }
                districtInfo.setTextRight(GroupHelper.getName(getContext(), district));
                districtInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupHelper.openGroup(getContext(), district);
                    }
                });
            }
        }

        if (membership.allUnitedLeagues != null) {
            // Shows the number of the first league that is not the one handled by updateUnionData
            // and that has a number. Leagues without a number are skipped and the search goes on.
            // There is only one row widget, hence the break.
            for (AllUnitedLeague league : membership.allUnitedLeagues) {
                if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                    continue;
                }
                if (!TextUtils.isEmpty(league.number)) {
                    generalContainer.setVisibility(View.VISIBLE);
                    String label = getString(R.string.members_union_number, league.name);
                    otherUnionNumberInfo.setVisibility(View.VISIBLE);
                    otherUnionNumberInfo.setIcon(getString(R.string.fa_id_card_alt));
                    otherUnionNumberInfo.setText(label);
                    otherUnionNumberInfo.setTextRight(league.number);
                    otherUnionNumberInfo.setOnClickListener(v -> {
                        showGeneralInfoBottomSheet(label, league.number);
                    });
                    break;
                }
            }
        }
    }

    private void updateTennisRatings() {
        // Fills the header badges from the first league whose id matches the constant. Each
        // rating's icon and text appear only when that rating is non-empty, and later entries with
        // the same id are ignored.
        if (membership.allUnitedLeagues != null) {
            for (AllUnitedLeague league : membership.allUnitedLeagues) {
                if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                    String ratingSingle = league.ratingSingle;
                    if (!TextUtils.isEmpty(ratingSingle)) {
                        tennisRatingSingleIcon.setVisibility(View.VISIBLE);
                        tennisRatingSingleText.setVisibility(View.VISIBLE);
                        tennisRatingSingleText.setText(ratingSingle);
                    }

                    String ratingDouble = league.ratingDouble;
                    if (!TextUtils.isEmpty(ratingDouble)) {
                        tennisRatingDoubleIcon.setVisibility(View.VISIBLE);
                        tennisRatingDoubleText.setVisibility(View.VISIBLE);
                        tennisRatingDoubleText.setText(ratingDouble);
                    }

                    String ratingPadel = league.ratingPadel;
                    if (!TextUtils.isEmpty(ratingPadel)) {
                        padelRatingIcon.setVisibility(View.VISIBLE);
                        padelRatingText.setVisibility(View.VISIBLE);
                        padelRatingText.setText(ratingPadel);
                    }
                    break;
                }
            }
        }
    }

    private void updateTeams() {
        // Only TEAM groups go into this list; an empty result leaves the section hidden from the
        // reset.
        List<AppendedGroup> appendedTeams = GroupHelper.filter(membership.appendedGroups, GroupType.TEAM);
        if (!appendedTeams.isEmpty()) {
            teamsContainer.setVisibility(View.VISIBLE);
            teamsAdapter.setGroups(appendedTeams);
        }
    }

    private void updateGroups() {
        // A non-empty groupsName from the preferences replaces the layout title. It is not reset
        // between loads, so a later empty value keeps the previous title.
        if (module != null) {
            ModulePreferences modulePreferences = module.getPreferences();
            if (modulePreferences != null) {
                String groupsName = modulePreferences.groupsName;
                if (!TextUtils.isEmpty(groupsName)) {
                    groupsTitleText.setText(groupsName);
                }
            }
        }

        List<AppendedGroup> appendedGroups = GroupHelper.filter(membership.appendedGroups, GroupType.DEFAULT);
        if (!appendedGroups.isEmpty()) {
            groupsContainer.setVisibility(View.VISIBLE);
            groupsAdapter.setGroups(appendedGroups);
        }
    }

    /**
     * Returns a new instance on each call, so every list gets its own decoration object.
     */
    private RecyclerView.ItemDecoration getGroupsItemDecoration() {
        return new SocieDividerDecoration(getContext());
    }

    private void updateUnionData() {
        // Reads the same first matching league as updateTennisRatings but shows it as detail rows.
        // The container appears if any of the four values is present.
        if (membership.allUnitedLeagues != null) {
            for (AllUnitedLeague league : membership.allUnitedLeagues) {
                if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                    String ratingSingle = league.ratingSingle;
                    if (!TextUtils.isEmpty(ratingSingle)) {
                        tennisRatingSingleInfo.setVisibility(View.VISIBLE);
                        tennisRatingSingleInfo.setIcon(getString(R.string.fa_user));
                        tennisRatingSingleInfo.setText(getString(R.string.tennis_search_single));
                        tennisRatingSingleInfo.setTextRight(ratingSingle);
                        unionDataContainer.setVisibility(View.VISIBLE);
                    }

                    String ratingDouble = league.ratingDouble;
                    if (!TextUtils.isEmpty(ratingDouble)) {
                        tennisRatingDoubleInfo.setVisibility(View.VISIBLE);
                        tennisRatingDoubleInfo.setIcon(getString(R.string.fa_user_friends));
                        tennisRatingDoubleInfo.setText(getString(R.string.tennis_search_double));
                        tennisRatingDoubleInfo.setTextRight(ratingDouble);
                        unionDataContainer.setVisibility(View.VISIBLE);
                    }

                    String ratingPadel = league.ratingPadel;
                    if (!TextUtils.isEmpty(ratingPadel)) {
                        padelRatingInfo.setVisibility(View.VISIBLE);
                        padelRatingInfo.setIcon(getString(R.string.fa_table_tennis));
                        padelRatingInfo.setText(getString(R.string.tennis_search_padel));
                        padelRatingInfo.setTextRight(ratingPadel);
                        unionDataContainer.setVisibility(View.VISIBLE);
                    }

                    String unionNumber = league.number;
                    if (!TextUtils.isEmpty(unionNumber)) {
                        unionNumberInfo.setVisibility(View.VISIBLE);
                        unionNumberInfo.setIcon(getString(R.string.fa_id_card_alt));
                        unionNumberInfo.setText(getString(R.string.members_qr_union_number));
                        unionNumberInfo.setTextRight(unionNumber);
                        unionDataContainer.setVisibility(View.VISIBLE);

                        String tennisProfileUrl = league.url;
                        // Inside this branch the union number is non-empty, so the button always
                        // shows.
                        if (unionNumber != null || tennisProfileUrl != null) {
                            viewPlayerProfileButton.setVisibility(View.VISIBLE);
                            viewPlayerProfileButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Prefers the in-app player screen, passing the union number,
                                    // when a module of that type exists. Otherwise it opens the
                                    // league's external URL, and when there is no URL either it
                                    // does nothing.
                                    if (unionNumber != null && ModuleHelper.hasModuleType("TENNIS_KNLTB")) {
                                        Bundle arguments = new Bundle();
                                        arguments.putString("tennisBondsnummer", unionNumber);
                                        NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, arguments);
                                        UtilAnalytics.logEvent(getContext(), "KNLTB Opened");
                                    } else if (tennisProfileUrl != null) {
                                        ActionHelper.openUrlExternal(getContext(), tennisProfileUrl, "KNLTB Opened");
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }
    }

    private void updateFamilyMembers() {
        AppendedMembership[] familyMembers = membership.appendedFamilyMembers;
        // The section appears only for two or more entries; null or a single entry leaves it
        // hidden.
        if (familyMembers != null && familyMembers.length > 1) {
            familyMembersContainer.setVisibility(View.VISIBLE);
            familyMembersAdapter.setMemberships(familyMembers);
        }
    }

    private void updateCircles() {
        // A non-empty circlesName from the preferences replaces the layout title; otherwise the
        // layout text stays.
        if (module != null) {
            ModulePreferences modulePreferences = module.getPreferences();
            if (modulePreferences != null) {
                String circlesName = modulePreferences.circlesName;
                if (!TextUtils.isEmpty(circlesName)) {
                    circlesTitleText.setText(circlesName);
                }
            }
        }

        List<AppendedGroup> appendedGroups = GroupHelper.filter(membership.appendedGroups, GroupType.CIRCLE);
        if (!appendedGroups.isEmpty()) {
            circlesContainer.setVisibility(View.VISIBLE);
            circlesAdapter.setGroups(appendedGroups);
        }
    }

    /**
     * Definitions come from the data controller and values from this membership, matched by field
     * id. Only fields that are not hidden and whose value is a non-empty String get a row; values
     * of any other type are skipped. Nothing is added when either source is null.
     */
    private void updateExtraFields() {
        List<ExtraField> extraFields = DataController.getInstance().getExtraFields();
        if (extraFields == null || membership.extraFields == null) {
            return;
        }
        for (ExtraField extraField : extraFields) {
            Object fieldValue = membership.extraFields.get(extraField.get_id());
            if (!extraField.isHidden() && fieldValue instanceof String) {
                String fieldTextValue = String.valueOf(fieldValue);
                if (!TextUtils.isEmpty(fieldTextValue)) {
                    // A field without a Font Awesome name falls back to the info-circle glyph, and
                    // the typeface is chosen from the same name.
                    String fieldIcon = extraField.iconFa != null ? FontAwesomeHelper.getUnicode(extraField.iconFa) : getString(R.string.fa_info_circle);
                    // Built in code and styled like the static rows from the reset, then appended
                    // after them; resetDefaultAttributes removes such rows by index on the next
                    // render.
                    WidgetGenericRow newInfoRow = new WidgetGenericRow(requireContext(), null);
                    newInfoRow.setIcon(fieldIcon);
                    newInfoRow.setIconColor(getResources().getColor(R.color.txtBlue));
                    newInfoRow.setIconBackground(ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval));
                    newInfoRow.setIconTypeface(FontAwesomeHelper.getTypeface(getContext(), extraField.iconFa));
                    newInfoRow.setText(extraField.getFieldName());
                    newInfoRow.setTextRight(fieldTextValue);
                    int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
                    newInfoRow.setPadding(spacing, spacing, spacing, spacing);
                    generalContainer.setVisibility(View.VISIBLE);
                    generalInfoContainer.addView(newInfoRow);
                    // The field's own type decides which extra action the sheet offers beside
                    // copy.
                    newInfoRow.setOnClickListener(v -> {
                        showGeneralInfoBottomSheet(extraField.getFieldName(), fieldTextValue, extraField.type);
                    });
                }
            }
        }
    }

    /**
     * Every overload ends in the four-argument CharSequence version. A missing type or
     * locationText becomes null, and a null type gives a sheet with only the copy action.
     */
    private void showGeneralInfoBottomSheet(@StringRes int titleTextResId, String text) {
        showGeneralInfoBottomSheet(titleTextResId, text, null);
    }

    private void showGeneralInfoBottomSheet(CharSequence titleText, String text) {
        showGeneralInfoBottomSheet(titleText, text, null);
    }

    private void showGeneralInfoBottomSheet(@StringRes int titleTextResId, String text, ExtraField.Type type) {
        showGeneralInfoBottomSheet(titleTextResId, text, type, null);
    }

    private void showGeneralInfoBottomSheet(CharSequence titleText, String text, ExtraField.Type type) {
        showGeneralInfoBottomSheet(titleText, text, type, null);
    }

    /**
     * Resolving the title string needs a context, so when the fragment is detached the call does
     * nothing instead of throwing.
     */
    private void showGeneralInfoBottomSheet(@StringRes int titleTextResId, String text, ExtraField.Type type, String locationText) {
        if (getContext() != null) {
            showGeneralInfoBottomSheet(getContext().getString(titleTextResId), text, type, locationText);
        }
    }

    /**
     * Builds at most one type-specific action followed by copy, so copy is always the last option.
     * The title and subtitle are exactly the caller's values.
     */
    private void showGeneralInfoBottomSheet(CharSequence titleText, String text, ExtraField.Type type, String locationText) {
        List<BottomSheetOption> options = new ArrayList<>();

        BottomSheetOption copyOption = new BottomSheetOption();
        copyOption.setIcon(getString(R.string.fa_copy));
        copyOption.setLabel(getString(R.string.common_copy_text));
        // The copy listener is built from the displayed text, so it copies what the sheet shows,
        // including multi-line addresses.
        copyOption.setOnClickListener(ClipboardHelper.getClickListener(requireContext(), text));

        if (type != null) {
            switch (type) {
                case EMAIL: {
                    BottomSheetOption emailOption = new BottomSheetOption();
                    emailOption.setIcon(getString(R.string.fa_envelope));
                    emailOption.setLabel(getString(R.string.common_compose_email));
                    emailOption.setOnClickListener(v -> {
                        ActionHelper.openEmailApp(requireContext(), text);
                    });
                    options.add(emailOption);
                    break;
                }
                case LOCATION: {
                    BottomSheetOption mapsOption = new BottomSheetOption();
                    mapsOption.setIcon(getString(R.string.fa_map_marker_alt));
                    mapsOption.setLabel(getString(R.string.common_open_location));
                    mapsOption.setOnClickListener(v -> {
                        // A tap can arrive after the fragment is detached; returning here keeps
                        // requireContext from throwing.
                        if (getContext() == null) {
                            return;
                        }
                        // Uses the single-line address when it was given, otherwise the displayed
                        // text.
                        String mapLocation = locationText != null ? locationText : text;
                        ActionHelper.openMapsUrlExternal(requireContext(), mapLocation);
                    });
                    options.add(mapsOption);
                    break;
                }
                case PHONE_NUMBER: {
                    BottomSheetOption dialPhoneOption = new BottomSheetOption();
                    dialPhoneOption.setIcon(getString(R.string.fa_phone));
                    dialPhoneOption.setLabel(getString(R.string.common_dial_phone_number));
                    dialPhoneOption.setOnClickListener(v -> {
                        ActionHelper.openPhoneDialer(getContext(), text);
                    });
                    options.add(dialPhoneOption);
                    break;
                }
                case URL: {
                    BottomSheetOption openUrlOption = new BottomSheetOption();
                    openUrlOption.setIcon(getString(R.string.fa_globe));
                    openUrlOption.setLabel(getString(R.string.common_open_website));
                    openUrlOption.setOnClickListener(v -> {
                        ActionHelper.openUrlExternal(getContext(), text);
                    });
                    options.add(openUrlOption);
                    break;
                }
            }
        }

        options.add(copyOption);

        // A new sheet is created on every tap; nothing keeps a reference to it after show.
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());
        bottomSheet.setTitle(titleText);
        bottomSheet.setSubtitleText(text);
        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

}
