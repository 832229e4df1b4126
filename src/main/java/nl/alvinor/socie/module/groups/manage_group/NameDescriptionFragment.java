/*
 * A full-screen bottom sheet for editing a group's name and description and saving them with a
 * patch request. The group arrives as a serialized argument through newInstance. The name is
 * locked when the group has a feed id, and the description is locked for circle groups; the same
 * two conditions decide which fields go into the patch. On success the sheet shows a toast,
 * closes, and flags the group, the GROUPS module and the my-groups menu for reload. On failure it
 * only hides the loading overlay, so the user can try again.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.GroupType;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class NameDescriptionFragment extends AbstractBottomSheetFullScreen {

    /**
     * Read in onViewCreated and dereferenced without a null check, so the arguments need a
     * non-null group, as newInstance supplies.
     */
    private GroupResponse group;

    private View loadingAnimationViewGroup;

    public static NameDescriptionFragment newInstance(GroupResponse group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);

        NameDescriptionFragment fragment = new NameDescriptionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The super result is discarded; only this sheet's own layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.name_description_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        group = (GroupResponse) requireArguments().getSerializable("group");

        TextView nameTextView = view.findViewById(R.id.name_text_view);
        EditText nameEditText = view.findViewById(R.id.name_edit_text);
        // The watcher is added after setText, so the prefilled text does not count as a change.
        nameEditText.setText(GroupHelper.getName(getContext(), group.appendedGroup));
        nameEditText.addTextChangedListener(new MadeChangesTextWatcher());
        // A group linked to a feed keeps its name, so both the label and the field are disabled.
        if (!TextUtils.isEmpty(group.feed_id)) {
            nameTextView.setEnabled(false);
            nameEditText.setEnabled(false);
        }

        TextView descriptionTextView = view.findViewById(R.id.description_text_view);
        EditText descriptionEditText = view.findViewById(R.id.description_edit_text);
        descriptionEditText.setText(group.about);
        descriptionEditText.addTextChangedListener(new MadeChangesTextWatcher());

        // Circle groups get a read-only description.
        if (group.appendedGroup.type == GroupType.CIRCLE) {
            descriptionTextView.setEnabled(false);
            descriptionEditText.setEnabled(false);
        }

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_name_and_description);

        // The left button cancels; the right button saves.
        toolbar.setLeftOnClickListener(view1 -> cancel());

        toolbar.setRightOnClickListener(view1 -> {
            // The overlay stays visible until the request finishes. Success closes the sheet, and
            // failure hides the overlay again.
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            GroupPatchInput input = new GroupPatchInput();

            // Fields locked above are left unset in the patch. For example, a circle group with an
            // empty feed_id sends only the name.
            if (TextUtils.isEmpty(group.feed_id)) {
                input.name = nameEditText.getText().toString();
            }

            if (group.appendedGroup.type != GroupType.CIRCLE) {
                input.about = descriptionEditText.getText().toString();
            }

            new VolleyFeedLoader(new OnSavedListener(), getContext()).patchGroup(group._id, input);
        });
    }

    private class OnSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void asset) {
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            dismiss();

            // Flags the group id, the GROUPS module and the MY_GROUPS entry so that other screens
            // reload the changed group.
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
