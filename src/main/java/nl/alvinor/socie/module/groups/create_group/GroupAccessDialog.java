/*
 * Shows a bottom sheet with a public and a private option for a group's access, with the option
 * matching the given access checked. A tapped option is reported to the listener set through
 * setOnOptionClickListener, and then the sheet closes. The cancel button closes the sheet without
 * reporting anything.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.groups.GroupAccess;

public class GroupAccessDialog extends BottomSheetDialog {
    private OnAccessOptionClickListener listener;

    public GroupAccessDialog(@NonNull Context context, @Nullable GroupAccess access) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.group_access_dialog);

        GroupOptionView publicAccessOptionView = findViewById(R.id.public_access_option_view);
        publicAccessOptionView.setIconText(R.string.fa_globe_europe);
        publicAccessOptionView.setTitleText(R.string.common_public_access);
        publicAccessOptionView.setDescriptionText(R.string.groups_public_access_description);
        // A null access counts as public, so exactly one option starts checked: PRIVATE checks
        // only the private option, and any other value checks only the public one.
        publicAccessOptionView.setChecked(access != GroupAccess.PRIVATE);
        publicAccessOptionView.setOnClickListener(view -> {
            // With no listener set, tapping an option does nothing and the sheet stays open;
            // dismiss runs only after the listener has handled the choice.
            if (listener != null) {
                listener.onClick(GroupAccess.PUBLIC);
                dismiss();
            }
        });

        GroupOptionView privateAccessOptionView = findViewById(R.id.private_access_option_view);
        privateAccessOptionView.setIconText(R.string.fa_lock);
        privateAccessOptionView.setTitleText(R.string.common_private_access);
        privateAccessOptionView.setDescriptionText(R.string.groups_private_access_description);
        privateAccessOptionView.setChecked(access == GroupAccess.PRIVATE);
        privateAccessOptionView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(GroupAccess.PRIVATE);
                dismiss();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(view -> dismiss());
    }

    public void setOnOptionClickListener(OnAccessOptionClickListener listener) {
        this.listener = listener;
    }

    @FunctionalInterface
    public interface OnAccessOptionClickListener {
        void onClick(GroupAccess access);
    }
}
