/*
 * Selectable option row showing a ValueLabel's label with a check icon. The checked state lives
 * only in the icon's visibility, and a checked row also gets a medium-weight typeface.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.nested.ValueLabel;

public class WidgetValueLabel extends FrameLayout {
    private final TextView labelText;
    private final View checkIcon;
    private ValueLabel valueLabel;

    public WidgetValueLabel(Context context) {
        this(context, null);
    }

    public WidgetValueLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_value_label, this);
        labelText = findViewById(R.id.label_text);
        checkIcon = findViewById(R.id.check_icon);
    }

    public ValueLabel getValueLabel() {
        return valueLabel;
    }

    public void setValueLabel(ValueLabel valueLabel) {
        this.valueLabel = valueLabel;
        updateLabelText();
    }

    public boolean getChecked() {
        // No separate boolean is kept, so the result is whatever visibility setChecked last set.
        return checkIcon.getVisibility() == VISIBLE;
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the icon's space, so the label does not shift when
        // toggled.
        checkIcon.setVisibility(checked ? VISIBLE : INVISIBLE);
        if (getChecked()) {
            labelText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            labelText.setTypeface(Typeface.DEFAULT);
        }
    }

    private void updateLabelText() {
        // setValueLabel needs a non-null ValueLabel, since its label is read here.
        labelText.setText(valueLabel.getLabel());
    }
}
