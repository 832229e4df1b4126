/*
 * A header bar for bottom sheets with a title, an optional subtitle and left and right text
 * buttons. Callers set text, colours, listeners and enabled state through setters that act on the
 * views found once in the constructor.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import nl.alvinor.socie.R;

public class BottomSheetToolbar extends FrameLayout {

    /**
     * Disabled buttons are dimmed to half opacity. Enabled ones are fully opaque.
     */
    private static final float DISABLED_ALPHA = 0.5f;
    private static final float ENABLED_ALPHA = 1f;

    private final TextView titleTextView;
    private final TextView subtitleTextView;

    private final TextView leftButton;
    private final TextView rightButton;

    public BottomSheetToolbar(Context context) {
        this(context, null);
    }

    public BottomSheetToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.bottom_sheet_toolbar, this);

        titleTextView = findViewById(R.id.title_text_view);
        subtitleTextView = findViewById(R.id.subtitle_text_view);

        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
    }

    @Override
    public Drawable getBackground() {
        return getChildAt(0).getBackground();
    }

    /**
     * Mutates the drawable first so other views sharing it keep their colour. It only recolours a
     * GradientDrawable; any other drawable type is left unchanged.
     */
    public void setBackgrounColor(@ColorInt int color) {
        Drawable background = getBackground();
        background = background.mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }

    public void setTitleText(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleTextView.setText(text);
    }

    /**
     * Applies one colour to the title, the subtitle and both buttons. setRightTextColor can then
     * override the right button alone.
     */
    public void setTextColor(@ColorInt int color) {
        titleTextView.setTextColor(color);
        subtitleTextView.setTextColor(color);
        leftButton.setTextColor(color);
        rightButton.setTextColor(color);
    }

    /**
     * Null or empty text removes the subtitle from the layout with GONE, so the title is not
     * pushed aside by an empty line.
     */
    public void setSubtitleText(CharSequence text) {
        subtitleTextView.setText(text);
        if (TextUtils.isEmpty(text)) {
            subtitleTextView.setVisibility(GONE);
        } else {
            subtitleTextView.setVisibility(VISIBLE);
        }
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftText(int resId) {
        leftButton.setText(resId);
    }

    public void setLeftText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setLeftTypeface(Typeface typeface) {
        leftButton.setTypeface(typeface);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space.
     */
    public void setLeftVisibility(boolean visible) {
        if (visible) {
            leftButton.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * setEnabled blocks clicks, and the alpha change gives the visual cue. Both must change
     * together or the look and the behaviour drift apart.
     */
    public void setLeftEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
        if (enabled) {
            leftButton.setAlpha(ENABLED_ALPHA);
        } else {
            leftButton.setAlpha(DISABLED_ALPHA);
        }
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightText(int resId) {
        rightButton.setText(resId);
    }

    public void setRightTypeface(Typeface typeface) {
        rightButton.setTypeface(typeface);
    }

    public void setRightVisibility(boolean visible) {
        if (visible) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    public void setRightEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        if (enabled) {
            rightButton.setAlpha(ENABLED_ALPHA);
        } else {
            rightButton.setAlpha(DISABLED_ALPHA);
        }
    }

    public void setRightTextColor(@ColorInt int textColor) {
        rightButton.setTextColor(textColor);
    }

    public void setRightTextColor(ColorStateList textColor) {
        rightButton.setTextColor(textColor);
    }
}
