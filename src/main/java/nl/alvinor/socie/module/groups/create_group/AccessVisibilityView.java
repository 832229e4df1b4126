/*
 * Shows and edits a group's access (public or private) and, for private groups only, its
 * visibility. The state is three fields, canJoin, selectedAccess and selectedVisibility; either
 * setGroup overload fills them, and every change, from setGroup or from the option dialogs, goes
 * through updateAccessAndVisibility to redraw and then notifies the listener with the new pair.
 * The constructor posts a first redraw, so it runs on a later pass of the main thread rather than
 * inside the constructor.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.GroupVisibility;
import nl.alvinor.socie.model.groups.GroupAccess;
import nl.alvinor.socie.model.groups.GroupPostInput;

public class AccessVisibilityView extends FrameLayout {

    /**
     * Opacity for the access title and text when access can't be changed.
     */
    private static final float DISABLED_ALPHA = 0.5f;

    private final TextView accessTextView;
    private final TextView visibilityTextView;

    private OnSelectionChangedListener onSelectionChangedListener;

    /**
     * When false, the access row is dimmed and not clickable.
     */
    private boolean canJoin;
    private GroupAccess selectedAccess;
    private GroupVisibility selectedVisibility;

    public AccessVisibilityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.access_visibility_view, this);

        accessTextView = findViewById(R.id.access_text_view);

        visibilityTextView = findViewById(R.id.visibility_text_view);
        visibilityTextView.setOnClickListener(new OnVisibilityClickListener());

        initTextViewDrawwables();

        post(this::updateAccessAndVisibility);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void initTextViewDrawwables() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int txtSecondary = getResources().getColor(R.color.txtSecondary);
            TextDrawable chevronDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_chevron_down);
            chevronDrawable.setColor(txtSecondary);

            // The same chevron drawable instance is set on both text views.
            accessTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, chevronDrawable, null);
            visibilityTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, chevronDrawable, null);
        }
    }

    public void setGroup(AppendedGroup group) {
        // canJoin decides both whether access is editable and its starting value: true gives
        // PUBLIC, false gives PRIVATE.
        canJoin = group.canJoin;

        if (group.canJoin) {
            selectedAccess = GroupAccess.PUBLIC;
        } else {
            selectedAccess = GroupAccess.PRIVATE;
        }
        selectedVisibility = group.visibility;

        updateAccessAndVisibility();

        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
        }
    }

    public void setGroup(GroupPostInput group) {
        // Access is always editable for a post input, and access and visibility are taken from the
        // input as they are.
        canJoin = true;

        selectedAccess = group.access;
        selectedVisibility = group.visibility;

        updateAccessAndVisibility();

        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
    }

    private void updateAccessAndVisibility() {
        View privateWarningView = findViewById(R.id.private_warning_view_group);
        View visibilityTitleView = findViewById(R.id.visibility_title_text_view);

        // A new OnAccessClickListener is attached on each redraw, replacing the previous one.
        if (canJoin) {
            accessTextView.setOnClickListener(new OnAccessClickListener());
        } else {
            View accessTitleTextView = findViewById(R.id.access_title_text_view);
            accessTitleTextView.setAlpha(DISABLED_ALPHA);
            accessTextView.setAlpha(DISABLED_ALPHA);
            accessTextView.setOnClickListener(null);
        }

        // Only private access shows the warning and the visibility choice; any other access, null
        // included, takes the public branch and hides them.
        if (selectedAccess == GroupAccess.PRIVATE) {
            accessTextView.setText(R.string.common_private_access);
            privateWarningView.setVisibility(View.VISIBLE);
            visibilityTitleView.setVisibility(View.VISIBLE);
            visibilityTextView.setVisibility(View.VISIBLE);
            // Any visibility other than HIDDEN, null included, is shown as visible.
            if (selectedVisibility == GroupVisibility.HIDDEN) {
                visibilityTextView.setText(R.string.common_hidden);
            } else {
                visibilityTextView.setText(R.string.common_visible);
            }
        } else {
            accessTextView.setText(R.string.common_public_access);
            privateWarningView.setVisibility(View.GONE);
            visibilityTitleView.setVisibility(View.GONE);
            visibilityTextView.setVisibility(View.GONE);
        }
    }

    private class OnVisibilityClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The dialog is given the current visibility.
            GroupVisibilityDialog dialog = new GroupVisibilityDialog(getContext(), selectedVisibility);
            dialog.setOnOptionClickListener(visibility -> {
                selectedVisibility = visibility;
                updateAccessAndVisibility();

                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
                }
            });
            dialog.show();
        }
    }

    private class OnAccessClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            GroupAccessDialog dialog = new GroupAccessDialog(getContext(), selectedAccess);
            dialog.setOnOptionClickListener(access -> {
                selectedAccess = access;

                // Public access forces VISIBLE, so HIDDEN can only remain with private access;
                // switching back to private keeps VISIBLE until it is changed.
                if (selectedAccess == GroupAccess.PUBLIC) {
                    selectedVisibility = GroupVisibility.VISIBLE;
                }

                updateAccessAndVisibility();

                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener.onSelectionChanged(selectedAccess, selectedVisibility);
                }
            });
            dialog.show();
        }
    }

    /**
     * Receives the access and visibility pair after each change.
     */
    @FunctionalInterface
    public interface OnSelectionChangedListener {
        void onSelectionChanged(GroupAccess groupAccess, GroupVisibility groupVisibility);
    }
}
