/*
 * Full-screen bottom sheet for editing a group's access, its visibility and whether members may
 * request to join. It reads the group, derives the starting access from canJoin, and keeps the
 * user's picks from AccessVisibilityView in newAccess and newVisibility. The request switch is
 * shown only for some combinations. The toolbar's right button sends these values in one group
 * patch. OnSavedListener closes the sheet and flags the group for update on success, or hides the
 * loading overlay on failure.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.GroupVisibility;
import nl.alvinor.socie.model.groups.GroupAccess;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.module.groups.create_group.AccessVisibilityView;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class AccessVisibilityFragment extends AbstractBottomSheetFullScreen {

    /**
     * The group travels as a Serializable argument under "group", which onViewCreated reads back.
     */
    public static AccessVisibilityFragment newInstance(GroupResponse group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        AccessVisibilityFragment fragment = new AccessVisibilityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private GroupResponse group;
    /**
     * Pending values, changed by the selection listener and read when saving; they start from the
     * stored group.
     */
    private GroupAccess newAccess;
    private GroupVisibility newVisibility;
    private View loadingAnimationViewGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.access_visibility_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        group = (GroupResponse) requireArguments().getSerializable("group");

        // Access is not stored directly. A group that can be joined starts as PUBLIC, and any
        // other starts as PRIVATE.
        if (group.appendedGroup.canJoin) {
            newAccess = GroupAccess.PUBLIC;
        } else {
            newAccess = GroupAccess.PRIVATE;
        }

        newVisibility = group.appendedGroup.visibility;

        SwitchMaterial memberRequestsSwitch = view.findViewById(R.id.member_requests_switch);
        memberRequestsSwitch.setChecked(group.appendedGroup.canRequestAccess);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_access_and_visibility);
        toolbar.setLeftOnClickListener(v -> cancel());
        // The loading overlay is shown before the request and hidden again only on failure, since
        // success dismisses the sheet.
        toolbar.setRightOnClickListener(v -> {
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            GroupPatchInput patchInput = new GroupPatchInput();
            patchInput.access = newAccess;
            patchInput.visibility = newVisibility;

            // A hidden group is always sent with canRequestAccess false, whatever the switch
            // shows. Otherwise the switch state is sent, even while its row is hidden.
            if (newVisibility == GroupVisibility.HIDDEN) {
                patchInput.canRequestAccess = false;
            } else {
                patchInput.canRequestAccess = memberRequestsSwitch.isChecked();
            }

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnSavedListener(), getContext());
            volleyFeedLoader.patchGroup(group._id, patchInput);
        });

        AccessVisibilityView accessVisibilityView = view.findViewById(R.id.access_visibility_view);
        accessVisibilityView.setGroup(group.appendedGroup);
        // Runs on every pick, and the old newAccess is compared before being overwritten.
        accessVisibilityView.setOnSelectionChangedListener((access, visibility) -> {
            // Turning a public group private switches member requests on. For example, PUBLIC to
            // PRIVATE with VISIBLE leaves the switch checked, and shown when the group has no
            // feed_id.
            if (newAccess == GroupAccess.PUBLIC && access == GroupAccess.PRIVATE) {
                memberRequestsSwitch.setChecked(true);
            }

            newAccess = access;
            newVisibility = visibility;
            updateView();
            madeChanges();
        });

        // Looked up after the listeners are set, but they only read it on a click or a response,
        // which come later.
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        updateView();
    }

    /**
     * The request row is hidden first and shown only for a private, visible group with an empty
     * feed_id. Any other combination leaves it hidden.
     */
    private void updateView() {
        View memberRequestViewGroup = requireView().findViewById(R.id.member_requests_view_group);
        memberRequestViewGroup.setVisibility(View.GONE);

        if (newAccess == GroupAccess.PRIVATE && newVisibility == GroupVisibility.VISIBLE && TextUtils.isEmpty(group.feed_id)) {
            memberRequestViewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner class, so it can reach the fragment's group and views.
     */
    private class OnSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            // Flags the group id and the "GROUPS" module type in the shared DataController for
            // update.
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int responseErrorCode, ErrorMessage errorMessage) {
            // Base handling runs first; then the overlay is hidden so the still-open sheet can be
            // saved again.
            super.onRequestFailed(responseErrorCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
