/*
 * A row with an icon glyph, a text label and a chevron. The setters change only the icon or the
 * label text and colours.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import nl.alvinor.socie.R;

public class IconChevronTextView extends FrameLayout {
    private final TextView iconTextView;
    private final TextView textView;

    public IconChevronTextView(Context context) {
        this(context, null);
    }

    public IconChevronTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.icon_chevron_text_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    public void setIconText(int resId) {
        iconTextView.setText(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setIconTextColor(@ColorInt int color) {
        iconTextView.setTextColor(color);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

}
