/*
 * Final step of group creation: lets the user pick a color, tints the toolbar to match, and on the
 * create button uploads the chosen image if there is one and then posts the new group. It reads
 * and writes the group being built on a CreateGroupFragment found two parent levels up. When that
 * ancestor is missing, color changes only retint the toolbar and no group is posted. Creation
 * reads the image bytes on a worker thread, then sends an upload request, then the group request,
 * with a progress view shown along the way.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class GroupColorFragment extends Fragment {
    private CreateGroupFragment createGroupFragment;
    private ViewGroup groupBeingCreatedViewGroup;

    public GroupColorFragment() {
        super(R.layout.group_color_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grandparent lookup expects this fragment to sit in a host inside
        // CreateGroupFragment; any other placement leaves createGroupFragment null.
        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
            createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, true);

        groupBeingCreatedViewGroup = view.findViewById(R.id.group_being_created_view_group);

        initGroupColorView();
        initCreateGroupButton();
        updateView();
    }

    private void initGroupColorView() {
        GroupColorView groupColorView = requireView().findViewById(R.id.group_color_view);
        // Each selection, including null for the community color, is stored on the new group, and
        // then the toolbar is retinted.
        groupColorView.setOnColorSelectedListener(color -> {
            if (createGroupFragment != null) {
                createGroupFragment.getNewGroup().color = color;
            }

            updateView();
        });

        // On the first visit the flag is only set, so the random color that GroupColorView posts
        // by itself reaches the group through the listener above. On later visits the stored
        // color, possibly null, is pushed back into the view instead.
        if (createGroupFragment != null) {
            if (createGroupFragment.getNewGroup() != null && createGroupFragment.isRandomColorChosen) {
                groupColorView.setColor(createGroupFragment.getNewGroup().color);
            } else {
                createGroupFragment.isRandomColorChosen = true;
            }
        }
    }

    private void initCreateGroupButton() {
        requireView().findViewById(R.id.create_group_button).setOnClickListener(view -> createGroup());
    }

    private void updateView() {
        // A null group color means the community color, so the toolbar falls back to the primary
        // color from ColorHelper.
        int color = createGroupFragment != null && createGroupFragment.getNewGroup().color != null
            ? Color.parseColor(createGroupFragment.getNewGroup().color)
            : ColorHelper.getPrimaryColor(getContext());

        // Dark backgrounds get white text and light ones the primary text color, which keeps the
        // title readable on any swatch.
        @ColorRes int textColorRes = ColorHelper.isDarkColor(color) ? R.color.white : R.color.txtPrimary;
        @ColorInt int textColor = getResources().getColor(textColorRes);

        BottomSheetToolbar sheetToolbar = requireView().findViewById(R.id.toolbar);
        sheetToolbar.setBackgrounColor(color);
        sheetToolbar.setTextColor(textColor);
    }

    private void createGroup() {
        // The progress view stays up until a failure path sets it back to GONE; on success the
        // sheet is dismissed instead.
        groupBeingCreatedViewGroup.setVisibility(View.VISIBLE);

        if (createGroupFragment == null || createGroupFragment.getNewGroupImageUri() == null) {
            createGroupAfterImage();
            return;
        }

        FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
            @Override
            public void onBytes(byte... bytes) {
                String imageExtension = FileHelper.getFileExtension(
                    getContext(),
                    createGroupFragment.getNewGroupImageUri()
                );

                VolleyFeedLoader.SocieVolleyFeedListener<String> listener = new OnImageUploadedListener();
                new VolleyFeedLoader(listener, getContext()).uploadPhoto(bytes, "groups", imageExtension);
            }

            @Override
            public void onFail() {
                ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                groupBeingCreatedViewGroup.setVisibility(View.GONE);
            }
        };

        // The image URI is read into bytes on a new thread. onBytes then uploads them under
        // "groups" with the file's extension, and the group is posted only after that upload
        // answers.
        Thread thread = new Thread(new FileHelper.BitmapUriToBytesRunnable(
            getContext(),
            createGroupFragment.getNewGroupImageUri(),
            onBytesListener
        ));

        thread.start();
    }

    private void createGroupAfterImage() {
        if (createGroupFragment != null) {
            VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> listener = new OnGroupCreatedListener();
            new VolleyFeedLoader(listener, getContext()).postGroup(createGroupFragment.getNewGroup());
        }
    }

    private class OnGroupCreatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {
        @Override
        public void onResponse(ObjectId response) {
            if (createGroupFragment != null) {
                createGroupFragment.dismiss();
            }

            Bundle arguments = new Bundle();
            // The new group's id and a success flag are passed to the timeline destination;
            // marking GROUPS afterwards tells DataController that this module needs updating.
            arguments.putString("group_id", response._id);
            arguments.putBoolean("show_group_created_success", true);
            NavigationHelper.navigate(getContext(), R.id.group_timeline_fragment, arguments);
            UtilAnalytics.logEvent(getContext(), "GROUP_CREATED");
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int networkResponseStatusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(networkResponseStatusCode, errorMessage);

            groupBeingCreatedViewGroup.setVisibility(View.GONE);
        }
    }

    private class OnImageUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {
        @Override
        public void onResponse(String response) {
            if (createGroupFragment != null) {
                // The upload response is parsed as a JSON object, and its _id becomes the group's
                // image_id. createGroupAfterImage is still called when the parent is missing, but
                // it then does nothing.
                JsonObject object = JsonParser.parseString(response).getAsJsonObject();
                createGroupFragment.getNewGroup().image_id = object.get("_id").getAsString();
            }

            createGroupAfterImage();
        }

        @Override
        public void onRequestFailed(int networkResponseStatusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(networkResponseStatusCode, errorMessage);

            groupBeingCreatedViewGroup.setVisibility(View.GONE);
        }
    }
}
