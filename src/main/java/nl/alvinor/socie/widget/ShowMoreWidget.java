/*
 * Shows a "more" label whose text comes from a string resource filled in with an item count.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

@SuppressWarnings({"unused", "UnusedReturnValue", "WeakerAccess"})
public class ShowMoreWidget extends FrameLayout {

    private final TextView textView;

    public ShowMoreWidget(@NonNull Context context) {
        this(context, null);
    }

    public ShowMoreWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.show_more_widget, this);

        textView = findViewById(R.id.text_view);
    }

    // The count is passed as a string argument into the resource's format, so 5 becomes "5" in the
    // formatted text.
    public void setCount(int count) {
        String countStr = String.valueOf(count);
        String text = getContext().getString(R.string.common_count_more, countStr);
        textView.setText(text);
    }
}
