/*
 * Bottom sheet that lets the user pick whether a group is visible or hidden. The constructor fills
 * two GroupOptionView rows and marks the one matching the passed visibility as checked. It
 * replaces each row's built-in toggle with a handler that reports the chosen value to the listener
 * and then closes the sheet. The cancel button closes the sheet without reporting anything.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.GroupVisibility;

public class GroupVisibilityDialog extends BottomSheetDialog {

    /**
     * Set through setOnOptionClickListener after construction; while it is null, tapping an option
     * neither reports a value nor dismisses the sheet.
     */
    private OnVisibilityOptionClickListener listener;

    public GroupVisibilityDialog(Context context, GroupVisibility visibility) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.group_visibility_dialog);

        final GroupOptionView visibleOptionView = findViewById(R.id.visible_visibility_option_view);
        visibleOptionView.setIconText(R.string.fa_eye);
        visibleOptionView.setTitleText(R.string.common_visible);
        visibleOptionView.setDescriptionText(R.string.groups_visible_description);
        // Any value other than HIDDEN, including null, counts as visible, so exactly one of the
        // two rows starts checked.
        visibleOptionView.setChecked(visibility != GroupVisibility.HIDDEN);
        visibleOptionView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(GroupVisibility.VISIBLE);
                // Dismisses only after the listener has received the value, and only when a
                // listener is set.
                dismiss();
            }
        });

        final GroupOptionView hiddenOptionView = findViewById(R.id.hidden_visibility_option_view);
        hiddenOptionView.setIconText(R.string.fa_eye_slash);
        hiddenOptionView.setTitleText(R.string.common_hidden);
        hiddenOptionView.setDescriptionText(R.string.groups_hidden_description);
        hiddenOptionView.setChecked(visibility == GroupVisibility.HIDDEN);
        hiddenOptionView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(GroupVisibility.HIDDEN);
                dismiss();
            }
        });

        final View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> dismiss());
    }

    public void setOnOptionClickListener(OnVisibilityOptionClickListener listener) {
        this.listener = listener;
    }

    @FunctionalInterface
    public interface OnVisibilityOptionClickListener {

        void onClick(GroupVisibility visibility);
    }
}
