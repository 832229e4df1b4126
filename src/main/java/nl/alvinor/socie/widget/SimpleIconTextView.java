/*
 * Compound view that inflates a layout holding an icon text view and a title text view, and
 * exposes setters for their text and colour. Background resources are redirected to the inflated
 * layout's root rather than this frame.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SimpleIconTextView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView titleTextView;

    public SimpleIconTextView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleIconTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.simple_icon_text_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        titleTextView = findViewById(R.id.title_text_view);
    }

    // Applies the background to the first child, which is the inflated root, not to this frame.
    // Before any child exists the call is dropped.
    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            view.setBackgroundResource(resid);
        }
    }

    // The icon is set as text from a string resource, and its colour is the text colour set below.
    public void setIconText(@StringRes int iconRes) {
        this.iconTextView.setText(iconRes);
    }

    public void setIconTextColor(@ColorInt int color) {
        this.iconTextView.setTextColor(color);
    }

    public void setTitleText(@StringRes int textRes) {
        this.titleTextView.setText(textRes);
    }

    public void setTitleText(CharSequence text) {
        this.titleTextView.setText(text);
    }

    public void setTitleTextColor(@ColorInt int color) {
        this.titleTextView.setTextColor(color);
    }
}
