/*
 * Renders one selectable row with a label and a round check badge. The checked state lives only in
 * the badge's text, which setChecked writes and getChecked reads back.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class OptionWidget extends FrameLayout {

    private final TextView text;
    private final TextView checkIcon;

    public OptionWidget(@NonNull Context context) {
        this(context, null);
    }

    public OptionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.option_widget, this);

        text = findViewById(R.id.text);
        checkIcon = findViewById(R.id.check_icon);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    // Checked means the badge holds any text, and only setChecked(true) puts text there.
    public boolean getChecked() {
        return !TextUtils.isEmpty(checkIcon.getText());
    }

    // Switches the label weight, badge background, badge glyph and accessibility description
    // together so the look and the spoken state match. False clears both the glyph and the
    // description.
    public void setChecked(boolean selected) {
        if (selected) {
            text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            checkIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_blue_radius12));
            checkIcon.setText(getContext().getString(R.string.fa_check));
            checkIcon.setContentDescription(getContext().getString(R.string.common_selected));
        } else {
            text.setTypeface(Typeface.DEFAULT);

            checkIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_gray_oval));
            checkIcon.setText(null);
            checkIcon.setContentDescription(null);
        }
    }
}
