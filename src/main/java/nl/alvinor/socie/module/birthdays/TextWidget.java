/*
 * A minimal row view that inflates text_widget and passes text and color to its single TextView;
 * the birthdays list uses it for section headers.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;

public class TextWidget extends FrameLayout {

    private final TextView textView;

    public TextWidget(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.text_widget, this);
        textView = findViewById(R.id.text_view);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

}
