/*
 * Lets a group's image be replaced or removed in a full-screen bottom sheet. EditGroupImageView
 * reports a picked image or a removal through its listener, which stores newGroupImageUri and
 * removeImage, and picker results arriving through onActivityResult are forwarded to that view.
 * Saving takes one of three paths: a new image is converted to bytes on a new thread, uploaded,
 * and the returned _id patched onto the group; a removal patches the group directly; no change
 * just closes the sheet. After a successful patch DataController is marked so group data updates,
 * while failures hide the loading overlay and leave the sheet open.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.module.groups.create_group.EditGroupImageView;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class ManageGroupImageFragment extends AbstractBottomSheetFullScreen {

    private EditGroupImageView editGroupImageView;

    /**
     * Read from the "group" argument; its _id identifies the group to patch.
     */
    private AppendedGroup group;
    /**
     * Latest values reported by EditGroupImageView; a non-null uri takes precedence over
     * removeImage in saveImage.
     */
    private Uri newGroupImageUri;
    private boolean removeImage;
    private View loadingAnimationViewGroup;

    public static ManageGroupImageFragment newInstance(AppendedGroup group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);
        ManageGroupImageFragment fragment = new ManageGroupImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.manage_group_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.group = (AppendedGroup) requireArguments().getSerializable("group");

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_group_image);
        toolbar.setLeftOnClickListener(v -> {
            cancel();
        });
        toolbar.setRightOnClickListener(v -> {
            // The overlay stays up until the sheet is dismissed or a failure callback hides it.
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);
            saveImage();
        });

        editGroupImageView = view.findViewById(R.id.edit_group_image_view);
        editGroupImageView.setGroup(group);
        // Each selection overwrites both fields, then madeChanges is called on the base sheet.
        editGroupImageView.setOnImageSelectedListener((newGroupImageUri, removeImage) -> {
            this.newGroupImageUri = newGroupImageUri;
            this.removeImage = removeImage;
            madeChanges();
        });

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks are ignored; when several results come back only the first is handed to
        // the image view.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, mediaPickerResults -> {
                if (!mediaPickerResults.isEmpty()) {
                    editGroupImageView.setNewImageUri(mediaPickerResults.get(0));
                }
            });
        }
    }

    /**
     * Checking the uri first means a new image is uploaded even if removeImage is also true.
     */
    private void saveImage() {
        if (newGroupImageUri != null) {
            /*
            If there is a new group image uri we need to upload that first.
             */
            uploadImage();

        } else if (removeImage) {
            /*
            If there is no group image uri but remove image is set to true the image should be removed.
             */
            saveImage("");

        } else {
            // Nothing changed, so no request is sent and the sheet closes with the saved toast.
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
        }
    }

    private void uploadImage() {
        FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
            @Override
            public void onBytes(byte... bytes) {
                String extension = FileHelper.getFileExtension(getContext(), newGroupImageUri);
                new VolleyFeedLoader(new OnImageUploadedListener(), getContext()).uploadPhoto(bytes, "groups", extension);
            }

            @Override
            public void onFail() {
                ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                loadingAnimationViewGroup.setVisibility(View.GONE);
            }
        };

        // The bitmap-to-bytes conversion runs on a thread started here; its listener starts the
        // upload with the bytes and the uri's file extension, or on failure shows a toast and
        // hides the overlay.
        new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), newGroupImageUri, onBytesListener)).start();
    }

    /**
     * Patches only image_id, with either the uploaded image's _id or the empty value used for
     * removal.
     */
    private void saveImage(String image_id) {
        GroupPatchInput input = new GroupPatchInput();
        input.image_id = image_id;
        new VolleyFeedLoader(new OnImageSavedListener(), getContext()).patchGroup(group._id, input);
    }

    private class OnImageUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {
        @Override
        public void onResponse(String data) {
            // The upload response body is parsed as a JSON object, and its "_id" string is patched
            // onto the group as image_id.
            JsonObject jObj = JsonParser.parseString(data).getAsJsonObject();
            String imageId = jObj.get("_id").getAsString();

            saveImage(imageId);
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessage) {
            // After the base failure handling the overlay is hidden, leaving the sheet open.
            super.onRequestFailed(code, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }

    private class OnImageSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void data) {
            // Closes the sheet and shows the saved toast, then marks this group id, the GROUPS
            // module and the MY_GROUPS menu id for update in DataController.
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);

            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessage) {
            // As with the upload, a failed patch hides the overlay and keeps the sheet open.
            super.onRequestFailed(code, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
