/*
 * Compound view that inflates a layout with two text fields and lets callers set a count and a
 * category label separately; no formatting happens here.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class WidgetEventCountButton extends FrameLayout {

    private TextView textCount;
    private TextView textCategory;

    /**
     * Only the XML constructor exists, so this view is built from layouts.
     */
    public WidgetEventCountButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_event_present_button, this);

        textCount = findViewById(R.id.text_count);
        textCategory = findViewById(R.id.text_category);
    }

    public void setCountText(CharSequence countText) {
        textCount.setText(countText);
    }

    public void setCategoryText(CharSequence categoryText) {
        textCategory.setText(categoryText);
    }
}
