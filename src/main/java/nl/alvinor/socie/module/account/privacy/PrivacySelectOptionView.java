/*
 * A reusable option row with a title, an optional description and a check icon, inflated from its
 * own layout into this FrameLayout. Callers set the texts and the checked flag, and the view keeps
 * no selection state of its own.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

public class PrivacySelectOptionView extends FrameLayout {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final View checkIconTextView;

    public PrivacySelectOptionView(@NonNull Context context) {
        this(context, null);
    }

    public PrivacySelectOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.privacy_select_option_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    public void setTitle(@StringRes int titleResId) {
        titleTextView.setText(titleResId);
    }

    /**
     * A null or empty description hides the description view, so the row shrinks to its title
     * alone; any non-empty text shows it again.
     */
    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);

        if (TextUtils.isEmpty(description)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * The checked state is shown through the icon's enabled flag rather than through a separate
     * checked property.
     */
    public void setChecked(boolean checked) {
        checkIconTextView.setEnabled(checked);
    }
}
