/*
 * An avatar picker that shows the current image, opens it full-screen when the avatar is tapped,
 * and lets the user add, replace or remove it through the edit button. The host fragment is set
 * with setFragment and is passed to the picker, permission and crop helpers. The host must also
 * forward onRequestPermissionsResult and onActivityResult. A new photo moves from showPhotoPicker
 * to the picker result in onActivityResult. The first returned Uri goes to the crop screen, and a
 * successful crop comes back to setImageURI(Uri), which notifies the listener. currentImage and
 * removeImage together tell the caller whether the image was kept, replaced or removed.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WidgetChoosePhoto extends FrameLayout {

    static final int PERMISSION_REQUEST_CODE = 737;

    private final WidgetAvatar avatarWidget;
    private final TextView labelText;
    private final TextView editButton;
    private final TextView errorText;

    /**
     * Stays null until setFragment is called. showPhotoPicker, onRequestPermissionsResult and
     * showCropActivity all pass it on.
     */
    private Fragment fragment;
    /**
     * Holds a String from setImageURI(String) or a Uri from setImageURI(Uri) or a crop. Null means
     * no image, which turns the edit button into "Add" and makes an avatar tap do nothing.
     */
    @Nullable private Object currentImage;
    /**
     * Set to true only by the bottom sheet's remove option, and reset by both setImageURI
     * overloads. It lets a caller tell "removed by the user" apart from "never had an image",
     * since getImage returns null in both cases.
     */
    private boolean removeImage;

    private OnPhotoSelectListener onPhotoSelectListener;

    public WidgetChoosePhoto(@NonNull Context context) {
        this(context, null);
    }

    public WidgetChoosePhoto(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_select_photo, this);

        this.avatarWidget = findViewById(R.id.avatar_widget);
        this.labelText = findViewById(R.id.label_text);
        this.editButton = findViewById(R.id.edit_button);
        this.errorText = findViewById(R.id.error_text);

        this.avatarWidget.setBorderRadiusRounded();
        this.avatarWidget.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_display));

        this.setupAvatarOnClickListener();
        // currentImage is still null here, so the edit button starts as "Add".
        this.updateEditButton();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Nullable
    public Object getImage() {
        return this.currentImage;
    }

    public boolean isRemoveImage() {
        return this.removeImage;
    }

    /**
     * Used to show an existing image. Unlike the Uri overload, it does not notify
     * onPhotoSelectListener.
     */
    public void setImageURI(String uri) {
        this.currentImage = uri;
        this.avatarWidget.setImageURI(uri);
        this.removeImage = false;
        this.updateEditButton();
        this.setError(null);
    }

    public void setImageURI(Uri uri) {
        this.currentImage = uri;
        this.avatarWidget.setImageURI(uri);
        this.removeImage = false;
        this.updateEditButton();
        this.setError(null);

        // The cropped result from onActivityResult reaches the listener through this call.
        if (this.onPhotoSelectListener != null) {
            this.onPhotoSelectListener.onSelect(uri);
        }
    }

    public void setLabelText(CharSequence labelText) {
        this.labelText.setText(labelText);
        this.labelText.setVisibility(labelText != null ? VISIBLE : GONE);
    }

    private void setupAvatarOnClickListener() {
        this.avatarWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // toString works for both kinds of stored image and gives the address handed to
                // the media viewer.
                if (currentImage != null) {
                    String url = currentImage.toString();

                    Activity activity = Util.getActivityByContext(getContext());
                    // The viewer needs the support FragmentManager, so a context that does not
                    // resolve to a FragmentActivity just ignores the tap.
                    if (activity instanceof FragmentActivity) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;

                        MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(url, true);
                        mediaViewerFragment.show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
                    }
                }
            }
        });
    }

    /**
     * Rebinds both the label and the click action from currentImage. It is called again after
     * every add or removal so the button always matches the current state.
     */
    void updateEditButton() {
        if (this.currentImage != null) {
            this.editButton.setText(getContext().getString(R.string.common_edit));
            this.editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomSheetOption newImageOption = new BottomSheetOption();
                    newImageOption.setIcon(getContext().getString(R.string.fa_portrait));
                    newImageOption.setLabel(getContext().getString(R.string.members_new_avatar));

                    BottomSheetOption removeImageOption = new BottomSheetOption();
                    removeImageOption.setIcon(getContext().getString(R.string.fa_trash_alt));
                    removeImageOption.setLabel(getContext().getString(R.string.common_remove));
                    removeImageOption.setIconTextColor(getResources().getColor(R.color.txtRed));
                    removeImageOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
                    removeImageOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

                    ArrayList<BottomSheetOption> options = new ArrayList<>();
                    options.add(newImageOption);
                    options.add(removeImageOption);

                    final GenericBottomSheet discardBottomSheet = new GenericBottomSheet(getContext());
                    discardBottomSheet.setBottomSheetOptions(options);
                    discardBottomSheet.setCloseButtonText(getContext().getString(R.string.common_cancel));
                    discardBottomSheet.show();

                    // "New" closes the sheet and starts the same picker flow as "Add". The chosen
                    // image comes back through onActivityResult.
                    newImageOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            discardBottomSheet.dismiss();
                            showPhotoPicker();
                        }
                    });

                    removeImageOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removal clears the image, sets removeImage, switches the button back
                            // to "Add" through updateEditButton, and reports null to the listener.
                            currentImage = null;
                            avatarWidget.removeImage();
                            removeImage = true;

                            discardBottomSheet.dismiss();
                            updateEditButton();
                            setError(null);

                            if (onPhotoSelectListener != null) {
                                onPhotoSelectListener.onSelect(null);
                            }
                        }
                    });
                }
            });
        } else {
            this.editButton.setText(getContext().getString(R.string.common_add));
            this.editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotoPicker();
                }
            });
        }
    }

    /**
     * Null or empty text hides the error line. Setting an image or removing it calls this with
     * null, so an old error goes away.
     */
    public void setError(CharSequence error) {
        if (TextUtils.isEmpty(error)) {
            this.errorText.setVisibility(GONE);
        } else {
            this.errorText.setVisibility(VISIBLE);
            this.errorText.setText(error);
        }
    }

    public void setAvatarLetters(String letters) {
        this.avatarWidget.setPlaceholderText(letters);
    }

    public interface OnPhotoSelectListener {
        void onSelect(@Nullable Uri uri);
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener onPhotoSelectListener) {
        this.onPhotoSelectListener = onPhotoSelectListener;
    }

    /**
     * The two false flags are passed to MediaPickerHelper unchanged. Whatever it returns is
     * handled in onActivityResult.
     */
    private void showPhotoPicker() {
        MediaPickerHelper.show(this.fragment, false, false);
    }

    /**
     * The host must forward permission results here so MediaPickerHelper can continue after the
     * permission prompt.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int... grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(this.fragment, requestCode, grantResults);
    }

    /**
     * The branch order matters. A successful crop is handled first, then any UCrop error. Every
     * other result, including a crop that returns no data or is cancelled, falls through to
     * MediaPickerHelper as a possible picker result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = UCrop.getOutput(data);
            this.setImageURI(imageUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastHelper.showSocieToast(this.getContext(), this.getContext().getString(R.string.common_status_failed));
        } else {
            MediaPickerHelper.onActivityResult(requestCode, data, new MediaPickerHelper.Callback() {
                @Override
                public void onResult(List<Uri> uris) {
                    // An empty list does nothing. With several Uris, only the first is cropped, so
                    // picking two photos crops just one.
                    if (!uris.isEmpty()) {
                        Uri uri = uris.get(0);
                        showCropActivity(uri);
                    }
                }
            });
        }
    }

    /** Show the image cropping activity. */
    private void showCropActivity(Uri uri) {
        ImageHelper.showCropActivity(this.fragment, uri, true);
    }
}
