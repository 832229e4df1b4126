/*
 * Full-screen bottom sheet for picking a group's color. GroupColorView starts from the stored
 * color and reports each pick. The pick is kept as a string, previewed live on the toolbar
 * background and text, and compared with the stored color to decide when to flag unsaved changes.
 * The toolbar's right button sends the pick in a group patch. OnColorSavedListener closes the
 * sheet and flags the group for update on success, or hides the loading overlay on failure.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.module.groups.create_group.GroupColorView;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class ManageGroupColorFragment extends AbstractBottomSheetFullScreen {

    public static ManageGroupColorFragment newInstance(AppendedGroup group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);
        ManageGroupColorFragment fragment = new ManageGroupColorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private AppendedGroup group;
    /**
     * Last color string reported by GroupColorView, or null when nothing was picked or the pick
     * itself was null.
     */
    private String selectedColor;
    private View loadingAnimationViewGroup;
    /**
     * Lets the first pick that differs from the stored color pass without calling madeChanges, and
     * is cleared by that pick.
     */
    private boolean isFirstChange = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.manage_group_color_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        group = (AppendedGroup) requireArguments().getSerializable("group");

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_group_color);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> {
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            GroupPatchInput patchInput = new GroupPatchInput();

            // A null pick is sent as an empty string rather than null.
            if (selectedColor == null) {
                patchInput.color = "";
            } else {
                patchInput.color = selectedColor;
            }

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnColorSavedListener(), getContext());
            volleyFeedLoader.patchGroup(group._id, patchInput);
        });

        GroupColorView groupColorView = view.findViewById(R.id.group_color_view);
        groupColorView.setColor(group.color);
        groupColorView.setOnColorSelectedListener(color -> {
            // The String field is set first. The int declared below shares its name and hides the
            // field for the rest of the lambda.
            selectedColor = color;

            int selectedColor;

            // A null pick previews the app's primary color; any other pick is parsed by
            // ColorHelper.
            if (color != null) {
                selectedColor = ColorHelper.parseColor(color);
            } else {
                selectedColor = ColorHelper.getPrimaryColor(getContext());
            }

            // mutate() stops this background from sharing state with other drawables, so
            // recoloring stays on this toolbar. Only a GradientDrawable gets the new color.
            Drawable drawable = toolbar.getBackground().mutate();

            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(selectedColor);
            }

            toolbar.setTextColor(ColorHelper.getForegroundColor(getContext(), selectedColor));

            // Changes are flagged only when the group has a stored color and the pick differs from
            // it ignoring case. For example, with "abc" stored, picking "ABC" flags nothing. The
            // first other pick only clears isFirstChange, and the next other pick calls
            // madeChanges.
            if (group.color != null && !group.color.equalsIgnoreCase(color)) {
                if (!isFirstChange) {
                    madeChanges();
                }

                isFirstChange = false;
            }
        });

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
    }

    /**
     * Same flow as AccessVisibilityFragment's listener: dismiss, show a toast, and flag the group
     * id with module type "GROUPS" in DataController.
     */
    private class OnColorSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int responseErrorCode, ErrorMessage errorMessage) {
            // The overlay is hidden after the base handling, so the sheet stays usable after a
            // failed save.
            super.onRequestFailed(responseErrorCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
