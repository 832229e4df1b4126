/*
 * Middle step of group creation, where the user may pick a group image. The chosen URI is stored
 * on the CreateGroupFragment two parent levels up and is pushed back into EditGroupImageView when
 * the view is recreated. The continue button always navigates to the color step but looks like a
 * skip button until an image URI is stored. Permission and activity results from the media picker
 * are passed on to MediaPickerHelper.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class GroupImageFragment extends Fragment {
    private CreateGroupFragment createGroupFragment;
    private EditGroupImageView editGroupImageView;
    private Button continueButton;

    public GroupImageFragment() {
        super(R.layout.group_image_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
            createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, true);

        editGroupImageView = view.findViewById(R.id.edit_group_image_view);
        // Every image change is written to the parent and restyles the continue button; with no
        // parent found, the button keeps its skip look.
        editGroupImageView.setOnImageSelectedListener((imageUri, imageChanged) -> {
            if (createGroupFragment != null) {
                createGroupFragment.setNewGroupImageUri(imageUri);
            }

            updateContinueButton();
        });

        continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(
            buttonView -> Navigation.findNavController(requireView()).navigate(
                R.id.group_color_fragment,
                null,
                NavigationHelper.getAnimationNavOptions()
            )
        );

        // The style comes from the URI already stored on the parent, so a user returning to this
        // step sees continue rather than skip.
        updateContinueButton();

        if (createGroupFragment != null) {
            editGroupImageView.setNewImageUri(createGroupFragment.getNewGroupImageUri());
        }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults
    ) {
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(
        int requestCode,
        int resultCode,
        @Nullable Intent intent
    ) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only successful picker results are handled. When several images come back only the first
        // is shown, and an empty list keeps the current image.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(
                requestCode,
                intent,
                images -> {
                    if (!images.isEmpty()) {
                        editGroupImageView.setNewImageUri(images.get(0));
                    }
                }
            );
        }
    }

    private void updateContinueButton() {
        // The gray style with the skip label is used when there is no parent or no stored URI;
        // otherwise the blue continue style is used.
        if (createGroupFragment == null || createGroupFragment.getNewGroupImageUri() == null) {
            @ColorInt int colorFontPrimary = ContextCompat.getColor(requireContext(), R.color.txtPrimary);
            continueButton.setBackgroundResource(R.drawable.btn_secondary_gray_large);
            continueButton.setText(R.string.pregnancy_calendar_intro_skip);
            continueButton.setTextColor(colorFontPrimary);
        } else {
            @ColorInt int colorWhite = ContextCompat.getColor(requireContext(), R.color.white);
            continueButton.setBackgroundResource(R.drawable.btn_primary_blue_large);
            continueButton.setText(R.string.common_continue);
            continueButton.setTextColor(colorWhite);
        }
    }
}
