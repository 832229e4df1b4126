/*
 * A screen of contact information for the current community. It shows the community name and about
 * text, an optional cached overview picture, and rows for website, e-mail, phone and each address.
 * It also shows the groups the contact-info module returns and an optional sponsor block.
 * onViewCreated reads the module id from the arguments, takes the community from DataController
 * and fills every section at once. It then requests the groups, which replace the empty group list
 * when they arrive. Tapping a contact row opens a bottom sheet that offers the matching external
 * action and a copy-to-clipboard option.
 */
package nl.alvinor.socie.module.contactinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.CommunityInfo;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetGenericRow;

public class FragmentContactInfo extends Fragment {

    /**
     * Read from the "module_id" argument. It chooses the toolbar title, the groups request and the
     * advertisement shown.
     */
    private String moduleId;
    /**
     * Taken from DataController in onViewCreated and used unchecked by the update methods, so it
     * must be non-null by then.
     */
    private Community community;

    private SimpleDraweeView imagePhoto;
    private TextView textAppName;
    private TextView textGeneralInformation;
    private LinearLayout viewGroups;
    private LinearLayout viewInformation;
    private View viewSponsor;

    public FragmentContactInfo() {
        super(R.layout.fragment_contact_info);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initToolbar, loadGroups and updateSponsor, which all read moduleId.
        readBundle(getArguments());

        imagePhoto = view.findViewById(R.id.image_photo);
        textAppName = view.findViewById(R.id.text_app_name);
        textGeneralInformation = view.findViewById(R.id.text_general_information);
        viewGroups = view.findViewById(R.id.view_groups);
        viewInformation = view.findViewById(R.id.view_information);
        viewSponsor = view.findViewById(R.id.view_sponsor);

        community = DataController.getInstance().getCommunity();

        initToolbar();
        // updateContents calls updateGroups with no data, so the groups section starts empty and
        // hidden until loadGroups gets a response.
        updateContents();
        loadGroups();

        UtilAnalytics.logScreen(getContext(), "Information", null, null);
    }

    private void initToolbar() {
        // If the module id is unknown or missing, the toolbar is set up without a module title.
        Module module = DataController.getInstance().getModule(moduleId);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
        }
    }

    private void loadGroups() {
        View loadingAnimationViewGroup = requireView().findViewById(R.id.loading_animation_view_group);

        // Only accounts with the "user" role request groups. For anyone else the loading indicator
        // is simply hidden and the groups section stays hidden.
        if (!SocieAuthHandler.getInstance().hasRole("user")) {
            loadingAnimationViewGroup.setVisibility(View.GONE);
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
            @Override
            public void onResponse(AppendedGroup... data) {
                // The response replaces whatever group rows were there, hiding the section when
                // none are usable.
                updateGroups(data);

                loadingAnimationViewGroup.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int responseCode, ErrorMessage message) {
                // On failure only the loader is hidden; the groups section stays as it was, empty
                // and hidden after updateContents.
                super.onRequestFailed(responseCode, message);

                loadingAnimationViewGroup.setVisibility(View.GONE);
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getContactInfoGroups(moduleId);
    }

    private void updateContents() {
        updateGeneralText();
        updateImagePhoto();
        updateGroups();
        updateInformation();
        updateSponsor();
    }

    private void updateGeneralText() {
        textAppName.setText(community.getName());

        // Hidden first so that an empty about text leaves the view hidden even on a repeated call.
        textGeneralInformation.setVisibility(View.GONE);

        String about = community.getInfo().getAbout();
        if (!TextUtils.isEmpty(about) && !TextUtils.isEmpty(about)) {
            // Shown with links made clickable, and only when the about text is non-empty.
            TextViewHelper.setLinkifiedText(textGeneralInformation, about);
            textGeneralInformation.setVisibility(View.VISIBLE);
        }
    }

    private void updateImagePhoto() {
        imagePhoto.setVisibility(View.GONE);
        if (getContext() == null) {
            return;
        }

        // The picture is read from a file in app storage named by this path plus the community id.
        // Nothing here downloads it; if the file is absent the image view stays hidden.
        String overviewPathLAND1024 = getContext().getFilesDir().getPath() + "overview_picture_LAND1024" + community.get_id();

        File overviewFileLAND1024 = new File(overviewPathLAND1024);
        if (overviewFileLAND1024.exists()) {
            imagePhoto.setImageURI(Uri.fromFile(overviewFileLAND1024));
            // A tap opens the full-size overview image through onImagePhotoClicked.
            imagePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImagePhotoClicked();
                }
            });
            imagePhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with no arguments the varargs array is empty, not null, so the loop adds nothing and
     * the section is hidden.
     */
    private void updateGroups(AppendedGroup... data) {
        viewGroups.removeAllViews();

        if (data != null) {
            for (AppendedGroup group : data) {
                // Null groups are skipped; each remaining group becomes a row that opens that
                // group when tapped.
                if (group != null) {
                    WidgetContactInfoGroup widgetContactInfoGroup = new WidgetContactInfoGroup(viewGroups.getContext(), group);
                    viewGroups.addView(widgetContactInfoGroup);
                    widgetContactInfoGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GroupHelper.openGroup(getContext(), group);
                        }
                    });
                }
            }
        }

        // The section is shown only when at least one group row was added.
        viewGroups.setVisibility(viewGroups.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        viewGroups.invalidate();
    }

    private void updateInformation() {

        CommunityInfo ci = community.getInfo();

        Context context = viewInformation.getContext();

        viewInformation.removeAllViews();

        // These four arrays run in parallel by index, 0 website, 1 e-mail, 2 phone. The loop bound
        // and the switch cases below rely on that same order and length.
        int[] itemIconTextRes = new int[]{R.string.fa_globe, R.string.fa_envelope, R.string.fa_phone};
        int[] itemNameRes = new int[]{R.string.common_website, R.string.common_email_address, R.string.common_phone_number};
        String[] itemValue = new String[]{ci.getWebsite(), ci.getEmail(), ci.getPhone()};
        int[] itemBottomSheetOptionLabelTextRes = new int[]{R.string.common_open_website, R.string.common_compose_email, R.string.common_dial_phone_number};

        int paddingWidgetGenericRow = getResources().getDimensionPixelSize(R.dimen.spacing);
        Drawable backgroundWidgetGenericRow = ContextCompat.getDrawable(requireContext(), R.drawable.btn_secondary_blue_oval);
        int textColorWidgetGenericRow = ContextCompat.getColor(requireContext(), R.color.txtBlue);

        for (int i = 0; i < 3; i++) {
            String value = itemValue[i];
            // Empty fields produce no row, so this part adds between zero and three rows.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            String iconText = getString(itemIconTextRes[i]);
            String name = getString(itemNameRes[i]);
            String bottomSheetOptionName = getString(itemBottomSheetOptionLabelTextRes[i]);
            View.OnClickListener bottomSheetClickListener = null;
            // The index picks the external action. Each listener re-reads the value from the
            // community when tapped instead of using the value shown in the row.
            switch (i) {
                case 0:
                    bottomSheetClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionHelper.openUrlExternal(getContext(), community.getInfo().getWebsite());
                        }
                    };
                    break;
                case 1:
                    bottomSheetClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionHelper.openEmailApp(getContext(), community.getInfo().getEmail());
                        }
                    };
                    break;
                case 2:
                    bottomSheetClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionHelper.openPhoneDialer(getContext(), community.getInfo().getPhone());
                        }
                    };
                    break;
            }

            // A row tap does not act directly; it opens a bottom sheet offering the action and a
            // copy option.
            View.OnClickListener clickListener = new ShowBottomSheetClickListener(bottomSheetOptionName, iconText, name, value, bottomSheetClickListener);

            WidgetGenericRow widgetGenericRow = new WidgetGenericRow(context);
            widgetGenericRow.setIcon(iconText);
            widgetGenericRow.setIconBackground(backgroundWidgetGenericRow);
            widgetGenericRow.setIconColor(textColorWidgetGenericRow);
            widgetGenericRow.setPadding(paddingWidgetGenericRow, paddingWidgetGenericRow, paddingWidgetGenericRow, paddingWidgetGenericRow);
            widgetGenericRow.setText(name);
            widgetGenericRow.setTextRight(value);
            widgetGenericRow.setOnClickListener(clickListener);

            viewInformation.addView(widgetGenericRow);
        }

        String addressIcon = getString(R.string.fa_map_marker_alt);
        List<Address> addresses = community.getAddresses();
        // A null address list adds no rows; otherwise every address, including duplicates, gets
        // its own row.
        if (addresses != null) {
            for (final Address location : addresses) {

                String name = getString(R.string.common_location);
                String value = getLocationString(location);

                WidgetGenericRow widgetGenericRow = new WidgetGenericRow(context);
                widgetGenericRow.setIcon(addressIcon);
                widgetGenericRow.setIconBackground(backgroundWidgetGenericRow);
                widgetGenericRow.setIconColor(textColorWidgetGenericRow);
                widgetGenericRow.setPadding(paddingWidgetGenericRow, paddingWidgetGenericRow, paddingWidgetGenericRow, paddingWidgetGenericRow);
                widgetGenericRow.setText(name);
                widgetGenericRow.setTextRight(value);

                View.OnClickListener bottomSheetClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row shows the multi-line address, but maps is opened with the
                        // single-line form of the same address.
                        ActionHelper.openMapsUrlExternal(getContext(), AddressHelper.getAddressSingleLine(location));
                    }
                };
                widgetGenericRow.setOnClickListener(new ShowBottomSheetClickListener(getString(R.string.common_open_location), addressIcon, name, value, bottomSheetClickListener));

                // Allows up to four lines on the right, which is room for a type line plus a
                // multi-line address.
                widgetGenericRow.setTextRightMaxLines(4);

                viewInformation.addView(widgetGenericRow);
            }
        }

        // The whole information block is hidden when neither contact fields nor addresses produced
        // a row.
        viewInformation.setVisibility(viewInformation.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        viewInformation.invalidate();
    }

    /**
     * Each non-empty part is prefixed with a newline and the first newline is then removed. For
     * example, type "Office" and address "Main 1\nTown" give "\nOffice\nMain 1\nTown", then
     * "Office\nMain 1\nTown". With an empty type the result starts directly with the address; with
     * both empty it is an empty string.
     */
    private String getLocationString(Address location) {
        StringBuilder locationString = new StringBuilder();
        if (!TextUtils.isEmpty(location.getType())) {
            locationString.append("\n");
            locationString.append(location.getType());
        }
        String address = AddressHelper.getAddressMultiLine(location);
        if (!TextUtils.isEmpty(address)) {
            locationString.append("\n");
            locationString.append(address);
        }

        return locationString.toString().replaceFirst("\n", "");
    }

    private void updateSponsor() {
        // The sponsor block is shown and filled only when the module has an advertisement, and is
        // hidden otherwise.
        if (AdvertisementHelper.hasAdvertisement(moduleId)) {
            viewSponsor.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), viewSponsor, moduleId);
        } else {
            viewSponsor.setVisibility(View.GONE);
        }
    }

    private void onImagePhotoClicked() {
        // Looks up the customization image stored under the same key used for the cached file
        // name, cast unchecked to a string map. If it has no entry or no "_id", the tap does
        // nothing.
        Map<String, String> overviewImage = (Map<String, String>) DataController.getInstance().getCustomization().getImages().get("overview_picture_LAND1024");
        if (overviewImage == null) {
            return;
        }
        String imageId = overviewImage.get("_id");
        if (imageId == null) {
            return;
        }

        KeyId model = new KeyId();
        model.set_id(imageId);
        // The viewer gets a one-item list holding only the image id. It is shown through the child
        // fragment manager so it belongs to this fragment.
        MediaViewerFragment.newInstance(new ArrayList<>(Collections.singletonList(model))).show(getChildFragmentManager(), "MEDIA_VIEWER");
    }

    /**
     * Holds what one tapped row needs: sheet title, subtitle value, action label and icon, and the
     * action to run. The sheet is built fresh on every tap.
     */
    private final class ShowBottomSheetClickListener implements View.OnClickListener {

        private final String bottomSheetMenuText;
        private final String icon;
        private final String name;
        private final String value;
        private final View.OnClickListener bottomSheetClickListener;

        private ShowBottomSheetClickListener(String bottomSheetMenuText, String icon, String name, String value, View.OnClickListener bottomSheetClickListener) {
            this.bottomSheetMenuText = bottomSheetMenuText;
            this.icon = icon;
            this.name = name;
            this.value = value;
            this.bottomSheetClickListener = bottomSheetClickListener;
        }

        @Override
        public void onClick(View v) {
            showBottomSheet();
        }

        private void showBottomSheet() {
            // The fragment may already be detached when a tap arrives; without a context no sheet
            // can be built.
            if (getContext() == null) {
                return;
            }

            GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());

            genericBottomSheet.setTitle(name);
            genericBottomSheet.setSubtitleText(value);

            ArrayList<BottomSheetOption> options = new ArrayList<>();

            // The action option appears only with a label. Callers in this class always pass a
            // string resource, so it is added for every row here.
            if (bottomSheetMenuText != null) {
                BottomSheetOption bottomSheetOption = new BottomSheetOption();

                bottomSheetOption.setLabel(bottomSheetMenuText);
                bottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
                bottomSheetOption.setIcon(icon);
                bottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
                bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
                bottomSheetOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bottomSheetClickListener != null) {
                            bottomSheetClickListener.onClick(v);
                        }

                        // The sheet is dismissed after the action runs, whether or not an action
                        // was supplied.
                        genericBottomSheet.dismiss();
                    }
                });

                options.add(bottomSheetOption);
            }

            // The copy option needs a non-empty value, so an address row whose text came out empty
            // offers only the maps action.
            if (!TextUtils.isEmpty(value)) {
                BottomSheetOption bottomSheetOption = new BottomSheetOption();

                bottomSheetOption.setLabel(getContext().getString(R.string.common_copy_text));
                bottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtPrimary));
                bottomSheetOption.setIcon(getContext().getString(R.string.fa_copy));
                bottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtBlue));
                bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
                bottomSheetOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is checked again because the fragment can detach while the
                        // sheet is open.
                        if (getContext() != null) {
                            ClipboardHelper.copyToClipBoard(getContext(), value);
                        }

                        genericBottomSheet.dismiss();
                    }
                });

                options.add(bottomSheetOption);
            }

            genericBottomSheet.setBottomSheetOptions(options);

            genericBottomSheet.show();
        }
    }

    /**
     * A row for one group showing its name, member count and either an avatar image or its
     * letters.
     */
    private static class WidgetContactInfoGroup extends LinearLayout {

        private WidgetContactInfoGroup(Context context, AppendedGroup group) {
            super(context);

            inflate(context, R.layout.widget_contact_info_group, this);

            TextView textGroupName = findViewById(R.id.text_group_name);
            TextView textGroupMemberCount = findViewById(R.id.text_group_member_count);
            SimpleDraweeView imgAvatar = findViewById(R.id.imgAvatar);
            TextView tvAvatar = findViewById(R.id.tvAvatar);

            String avatar = GroupHelper.getAvatarUrl(context, group, true);
            String avatarLetters = GroupHelper.getAvatarLetters(group);
            // The letters are always set; the image view is shown only when the group has an
            // avatar URL.
            tvAvatar.setText(avatarLetters);

            if (avatar != null) {
                imgAvatar.setImageURI(Uri.parse(avatar));
                imgAvatar.setVisibility(VISIBLE);
            } else {
                imgAvatar.setVisibility(GONE);
            }

            // Exactly one member uses the singular string; any other count, zero included, fills
            // the plural string, so 0 gives the plural text with "0".
            String groupMemberCount = group.membershipCount == 1 ? getResources().getString(R.string.common_member_single) : getResources().getString(R.string.common_members_many, String.valueOf(group.membershipCount));

            textGroupName.setText(GroupHelper.getName(getContext(), group));
            textGroupMemberCount.setText(groupMemberCount);
        }
    }
}
