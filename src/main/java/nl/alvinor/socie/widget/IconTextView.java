/*
 * A row with a circular icon label, a title and a description. Some text setters hide their view
 * when given empty text, and the icon setters control its size, colour and background.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TextViewHelper;

public class IconTextView extends FrameLayout {
    private final TextView iconView;
    private final TextView titleTextView;
    private final TextView descriptionTextView;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.icon_text_view, this);

        iconView = findViewById(R.id.icon_view);
        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
    }

    public void setIconBackgroundColor(@ColorInt int color) {
        // Only a GradientDrawable background is recoloured. With any other background, neither the
        // colour nor the icon's text colour changes.
        if (iconView.getBackground() instanceof GradientDrawable) {
            // Mutate the drawable so other users of it are not affected.
            GradientDrawable gradientDrawable = (GradientDrawable) iconView.getBackground().mutate();

            // Update the color.
            gradientDrawable.setColor(color);

            // Set the new background drawable.
            iconView.setBackground(gradientDrawable);

            // Update icon text view text color to white.
            iconView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    public void setIconText(int resId) {
        iconView.setText(resId);
    }

    /**
     * The size is in pixels, and the glyph gets half of it. For example, 48.6 gives a 49 by 49 px
     * box and text of 24.3 px.
     */
    public void setIconSize(float iconSize) {
        int iconSizePx = Math.round(iconSize);
        iconView.setWidth(iconSizePx);
        iconView.setHeight(iconSizePx);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2f);
    }

    public void setIconTextColor(@ColorInt int color) {
        iconView.setTextColor(color);
    }

    public void setIconBackgroundResource(@DrawableRes int backgroundDrawableResource) {
        iconView.setBackgroundResource(backgroundDrawableResource);
    }

    public void setIconBackground(Drawable background) {
        iconView.setBackground(background);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public Drawable getIconBackground() {
        return iconView.getBackground();
    }

    /**
     * Unlike the CharSequence overload, this one does not change visibility, so a title hidden by
     * empty text stays hidden.
     */
    public void setTitleText(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTextView.setTypeface(typeface);
    }

    public void setTitleText(CharSequence text) {
        titleTextView.setText(text);
        if (TextUtils.isEmpty(text)) {
            titleTextView.setVisibility(GONE);
        } else {
            titleTextView.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionText(int resId) {
        descriptionTextView.setText(resId);
    }

    /**
     * Null or empty text collapses the description with GONE. Any other text shows it again.
     */
    public void setDescriptionText(CharSequence text) {
        descriptionTextView.setText(text);
        if (TextUtils.isEmpty(text)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    public void setLinkifiedDescriptionText(CharSequence text) {
        // Links are not highlighted by default.
        setLinkifiedDescriptionText(text, false);
    }

    public void setLinkifiedDescriptionText(CharSequence text, boolean highlightLinks) {
        // Link handling happens in TextViewHelper. Visibility follows the same empty rule as
        // setDescriptionText.
        TextViewHelper.setLinkifiedText(descriptionTextView, text, false, highlightLinks);
        if (TextUtils.isEmpty(text)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionTextIsSelectable(boolean selectable) {
        descriptionTextView.setTextIsSelectable(selectable);
    }

    public void setTitleMaxLines(int maxLines) {
        titleTextView.setMaxLines(maxLines);
    }

    public void setDescriptionMaxLines(int maxLines) {
        descriptionTextView.setMaxLines(maxLines);
    }
}
