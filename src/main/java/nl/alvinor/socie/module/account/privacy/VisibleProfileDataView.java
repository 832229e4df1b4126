/*
 * A row with a title, an optional description and a switch, inflated from a shared switch layout,
 * that shows one profile data item and whether it is visible. Callers set the texts and the
 * checked state and listen for switch changes. Enabling or disabling the row affects only the
 * switch.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import nl.alvinor.socie.R;

public class VisibleProfileDataView extends FrameLayout {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final SwitchCompat privacySwitch;

    public VisibleProfileDataView(@NonNull Context context) {
        this(context, null);
    }

    public VisibleProfileDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        // The description is cut to one line with a trailing ellipsis unless
        // setDescriptionMaxLines raises the limit.
        descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionTextView.setMaxLines(1);

        privacySwitch = findViewById(R.id.enabled_switch);
    }

    public void setTitle(@StringRes int titleResId) {
        titleTextView.setText(titleResId);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);

        // A null or empty description is hidden, which leaves only the title beside the switch.
        if (TextUtils.isEmpty(description)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionMaxLines(int maxLines) {
        descriptionTextView.setMaxLines(maxLines);
    }

    /**
     * If a change listener is already attached, setting the state calls it whenever the state
     * actually changes. Callers that only want to show stored values should set the state before
     * attaching the listener.
     */
    public void setChecked(boolean checked) {
        privacySwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        privacySwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * super is not called, so only the switch changes its enabled state and the row keeps its own
     * flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        privacySwitch.setEnabled(enabled);
    }
}
