/*
 * Shows a "more" label whose number is inserted into the common_count_more string. The constructor
 * sets the count to 0, so the label starts at 0 rather than with the layout's own text.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

public class WidgetCountMore extends FrameLayout {

    private final TextView countText;

    public WidgetCountMore(@NonNull Context context) {
        this(context, null);
    }

    public WidgetCountMore(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_count_more, this);

        countText = findViewById(R.id.count_text);

        this.setCount(0);
    }

    public void setCount(int count) {
        // The count is passed as a string argument, so 5 is inserted as "5".
        this.countText.setText(getContext().getString(R.string.common_count_more, String.valueOf(count)));
    }
}
