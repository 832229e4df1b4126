/*
 * Avatar editor for a group image. The shown image comes from getCurrentImageUri, in priority
 * order: a newly picked URI, nothing if the user removed the image, otherwise the existing group's
 * avatar URL. setNewImageUri and the remove option change that state, redraw through updateView,
 * and report the URI and removed flag to the listener. Tapping the avatar opens the current image
 * in a viewer, or the media picker when there is none; picked results enter through
 * setNewImageUri.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.widget.WidgetAvatar;

public class EditGroupImageView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final View editButton;

    /**
     * Set once the user removes the image; it hides the group's existing avatar until a new URI is
     * set.
     */
    private boolean removeImage;
    private Uri newGroupImageUri;
    private AppendedGroup group;
    private OnImageSelectedListener onImageSelectedListener;

    public EditGroupImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.edit_group_image_view, this);

        int btnSecondaryGray = ContextCompat.getColor(getContext(), R.color.btnSecondaryGray);
        int txtSecondary = ContextCompat.getColor(getContext(), R.color.txtSecondary);
        float textSizeHeadline = getResources().getDimension(R.dimen.text_size_headline);

        avatarView = findViewById(R.id.avatar_view);
        avatarView.setBackgroundColor(btnSecondaryGray);
        // Plus glyph shown as the placeholder when no image is loaded.
        avatarView.setPlaceholderText(R.string.fa_plus, true);
        avatarView.setPlaceholderTextColor(txtSecondary);
        avatarView.setPlaceholderTextSize(textSizeHeadline);
        avatarView.setOnClickListener(v -> {
            // Looks up the fragment that contains this view, so the view must be inside a
            // fragment.
            Fragment f = FragmentManager.findFragment(this);
            Object imageUri = getCurrentImageUri();
            // Example: after remove with no new pick, getCurrentImageUri returns null, so the tap
            // opens the picker instead of the viewer.
            if (getCurrentImageUri() != null) {
                MediaViewerFragment.newInstance(imageUri.toString())
                        .show(f.getChildFragmentManager(), "MEDIA_VIEWER");
            } else {
                MediaPickerHelper.show(f);
            }
        });

        editButton = findViewById(R.id.edit_button);
        editButton.setOnClickListener(new OnEditClickListener());

        updateView();
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;
        updateView();
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    public void setNewImageUri(Uri uri) {
        newGroupImageUri = uri;
        // A new pick cancels any earlier removal.
        removeImage = false;

        updateView();

        if (onImageSelectedListener != null) {
            onImageSelectedListener.onImageSelected(newGroupImageUri, removeImage);
        }
    }

    private Object getCurrentImageUri() {
        if (newGroupImageUri != null) {
            return this.newGroupImageUri;
        }

        if (removeImage) {
            return null;
        }

        // With no new pick and no removal, falls back to the group's avatar; the group is still
        // unset when the constructor first calls updateView.
        return GroupHelper.getAvatarUrl(getContext(), group);
    }

    private void updateView() {
        Object imageUri = getCurrentImageUri();
        avatarView.setImageURI(String.valueOf(imageUri));

        // Replace and remove are offered only when some image is shown; otherwise tapping the
        // avatar itself picks one.
        if (imageUri != null) {
            editButton.setVisibility(VISIBLE);
        } else {
            editButton.setVisibility(GONE);
        }
    }

    @FunctionalInterface
    public  interface OnImageSelectedListener {
        /**
         * removed is true when the user cleared the image, and imageUri is then null.
         */
        void onImageSelected(@Nullable Uri imageUri, boolean removed);
    }

    private class OnEditClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
            int txtRed = ContextCompat.getColor(getContext(), R.color.txtRed);

            BottomSheetOption newImageOption = new BottomSheetOption();
            newImageOption.setIcon(getContext(), R.string.fa_image);
            newImageOption.setLabel(getContext(), R.string.groups_new_group_image);
            newImageOption.setOnClickListener(v -> {
                // The picker is shown from the fragment containing this view, then the sheet is
                // closed.
                MediaPickerHelper.show(FragmentManager.findFragment(EditGroupImageView.this));
                bottomSheet.dismiss();
            });

            BottomSheetOption removeImageOption = new BottomSheetOption();
            removeImageOption.setIcon(getContext(), R.string.fa_trash_alt);
            removeImageOption.setLabel(getContext(), R.string.common_remove);
            removeImageOption.setIconTextColor(txtRed);
            removeImageOption.setLabelTextColor(txtRed);
            removeImageOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            removeImageOption.setOnClickListener(v -> {
                // Clearing the new URI and setting the flag makes getCurrentImageUri return null,
                // so the edit button hides.
                newGroupImageUri = null;
                removeImage = true;
                updateView();

                if (onImageSelectedListener != null) {
                    onImageSelectedListener.onImageSelected(newGroupImageUri, removeImage);
                }

                bottomSheet.dismiss();
            });

            List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
            bottomSheetOptions.add(newImageOption);
            bottomSheetOptions.add(removeImageOption);

            bottomSheet.setBottomSheetOptions(bottomSheetOptions);
            bottomSheet.show();
        }
    }
}
