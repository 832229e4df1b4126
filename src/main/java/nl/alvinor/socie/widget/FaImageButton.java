/*
 * A button-like frame with an icon line (a TextView showing icon glyph text) and an optional
 * caption. The caption is hidden when set to empty.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class FaImageButton extends FrameLayout {
    private TextView image;
    private TextView text;

    public FaImageButton(Context context) {
        this(context, null);
    }

    public FaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.fa_image_button, this);

        image = findViewById(R.id.image);
        text = findViewById(R.id.text);
    }

    public void setText(CharSequence newText) {
        // Null or empty text hides the caption but leaves its old text in place, since setText is
        // skipped in that case.
        if (TextUtils.isEmpty(newText)) {
            text.setVisibility(GONE);
        } else {
            text.setText(newText);
            text.setVisibility(VISIBLE);
        }
    }

    public void setImageText(CharSequence newText) {
        image.setText(newText);
    }
}
