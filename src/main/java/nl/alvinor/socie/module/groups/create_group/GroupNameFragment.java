/*
 * First step of group creation: collects the group name plus its access and visibility, writing
 * each edit straight into the new group held by the CreateGroupFragment two parent levels up. The
 * continue button goes to the image step. On each text change it is enabled or disabled by whether
 * the name is empty. The keyboard opens on the name field once the view is created.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class GroupNameFragment extends Fragment {
    private CreateGroupFragment createGroupFragment;
    private Button continueButton;

    public GroupNameFragment() {
        super(R.layout.group_name_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
            createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, false);

        EditText nameEditText = view.findViewById(R.id.group_name_edit_text);
        nameEditText.addTextChangedListener(new GroupNameTextWatcher());

        AccessVisibilityView accessVisibilityView = view.findViewById(R.id.access_visibility_view);

        if (createGroupFragment != null) {
            // The selector starts from the new group's current access and visibility and writes
            // both back together on every change.
            accessVisibilityView.setGroup(createGroupFragment.getNewGroup());
        }

        accessVisibilityView.setOnSelectionChangedListener((access, visibility) -> {
            if (createGroupFragment != null) {
                createGroupFragment.getNewGroup().access = access;
                createGroupFragment.getNewGroup().visibility = visibility;
            }
        });

        continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new OnContinueClickListener());

        TextViewHelper.showKeyboard(nameEditText);
    }

    private class OnContinueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Navigation.findNavController(requireView()).navigate(
                R.id.group_image_fragment,
                null,
                NavigationHelper.getAnimationNavOptions()
            );
        }
    }

    private class GroupNameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke copies the full text into the group name and tells the parent that
            // changes were made; an empty field disables continue.
            if (createGroupFragment != null) {
                createGroupFragment.getNewGroup().name = String.valueOf(s);
            }

            continueButton.setEnabled(s.length() > 0);

            if (createGroupFragment != null) {
                createGroupFragment.madeChanges();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Ignore
        }
    }
}
