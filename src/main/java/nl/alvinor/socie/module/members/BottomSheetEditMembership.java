/*
 * Base for a full-screen sheet that edits a membership profile. It inflates the shared layout,
 * binds the toolbar and the photo, about, information, address, extra-field and loading views, and
 * wires up the photo picker. Subclasses supply the avatar URL, the about text and the save action,
 * and call updateContents to push their data into the views. Activity and permission results are
 * routed to the photo widget, and picking a photo marks the sheet as changed.
 */
package nl.alvinor.socie.module.members;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public abstract class BottomSheetEditMembership extends AbstractBottomSheetFullScreen {

    /**
     * View references stay null until onViewCreated assigns them, so subclasses and the result
     * callbacks must not use them earlier.
     */
    protected BottomSheetToolbar toolbar;

    protected WidgetChoosePhoto choosePhotoWidget;
    protected EditText aboutEditText;
    protected View personalInformationContainer;
    protected View contactInformationContainer;
    protected View addressContainer;
    protected ViewGroup extraFieldsContainer;
    protected View loadingAnimationContainer;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass's returned view is discarded; this inflated layout is what the sheet
        // shows.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_edit_membership, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_profile);
        // The left button cancels, and the right button hands off to the subclass's
        // saveMembership.
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> saveMembership());
        choosePhotoWidget = view.findViewById(R.id.choose_photo_widget);
        aboutEditText = view.findViewById(R.id.about_edit_text);
        personalInformationContainer = view.findViewById(R.id.personal_information_container);
        contactInformationContainer = view.findViewById(R.id.contact_information_container);
        addressContainer = view.findViewById(R.id.address_container);
        extraFieldsContainer = view.findViewById(R.id.extra_fields_container);
        loadingAnimationContainer = view.findViewById(R.id.loading_animation_container);

        // Runs after choosePhotoWidget is bound, because setup uses it.
        setupChoosePhotoWidget();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        choosePhotoWidget.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the photo widget's own request code is forwarded to it. Other codes go to the
        // superclass.
        if (requestCode == WidgetChoosePhoto.PERMISSION_REQUEST_CODE) {
            choosePhotoWidget.onRequestPermissionsResult(WidgetChoosePhoto.PERMISSION_REQUEST_CODE, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The chosen photo could not be read, on the thread that read it: says so and gives the sheet back. */
    protected void onPhotoProcessingFailed() {
        // If the sheet is no longer attached to an activity, nothing is shown and the views stay
        // as they are.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);

                    loadingAnimationContainer.setVisibility(View.GONE);
                    toolbar.setLeftEnabled(true);
                    toolbar.setRightEnabled(true);
                }
            });
        }
    }

    private void setupChoosePhotoWidget() {
        choosePhotoWidget.setFragment(this);
        choosePhotoWidget.setLabelText(getString(R.string.common_profile_picture));
        Bundle args = getArguments();
        if (args != null) {
            // Optional avatarLetters argument. When it is absent, the widget's letters are left
            // untouched.
            String avatarLetters = args.getString("avatarLetters");
            if (avatarLetters != null) {
                choosePhotoWidget.setAvatarLetters(avatarLetters);
            }
        }
        choosePhotoWidget.setOnPhotoSelectListener(new WidgetChoosePhoto.OnPhotoSelectListener() {
            @Override
            public void onSelect(Uri uri) {
                // Any selected photo counts as an edit, whatever the uri is.
                madeChanges();
            }
        });
    }


    /**
     * Callable only after onViewCreated, since it touches choosePhotoWidget.
     */
    protected void updateContents() {
        updateAvatar();
        updateAboutText();
        choosePhotoWidget.updateEditButton();
    }


    private void updateAvatar() {
        // The URL string from the subclass is passed to setImageURI as is.
        choosePhotoWidget.setImageURI(getAvatarUrl());
    }


    protected abstract void updateAboutText();

    /**
     * Source of the avatar image URL used by updateAvatar.
     */
    protected abstract String getAvatarUrl();

    protected abstract void saveMembership();

}
