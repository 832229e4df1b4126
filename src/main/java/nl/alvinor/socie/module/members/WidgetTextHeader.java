/*
 * Section header row wrapping a single TextView; its setters forward text, text color and
 * background color to that TextView.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class WidgetTextHeader extends FrameLayout {
    private final TextView headerText;

    public WidgetTextHeader(Context context) {
        this(context, null);
    }

    public WidgetTextHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_text_header, this);
        headerText = findViewById(R.id.header_text);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        headerText.setBackgroundColor(backgroundColor);
    }

    public void setText(CharSequence headerText) {
        this.headerText.setText(headerText);
    }

    public void setTextColor(int textColor) {
        headerText.setTextColor(textColor);
    }
}
