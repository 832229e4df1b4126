/*
 * Mutable description of one option in a bottom sheet: the icon text with its font, colour and
 * background drawable, the label text with its colour, and the click listener. The icon and the
 * label each have a String setter and a string-resource setter. The resource setter resolves the
 * text at once through the given context, so only the String is kept. Colours and the background
 * resource stay 0 until they are set.
 */
package nl.alvinor.socie.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class BottomSheetOption {
    private String icon;
    private Typeface iconFont;
    private int iconTextColor;
    private int iconBackgroundResource;
    private String label;
    private int labelTextColor;
    /**
     * Null until setOnClickListener is called.
     */
    private View.OnClickListener onClickListener;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The resource is resolved when this is called, so the stored text does not follow later
     * changes to the context's resources.
     */
    public void setIcon(Context context, @StringRes int iconResId) {
        this.icon = context.getString(iconResId);
    }

    public Typeface getIconFont() {
        return iconFont;
    }

    public void setIconFont(Typeface iconFont) {
        this.iconFont = iconFont;
    }

    public int getIconTextColor() {
        return iconTextColor;
    }

    public void setIconTextColor(@ColorInt int iconTextColor) {
        this.iconTextColor = iconTextColor;
    }

    public int getIconBackgroundResource() {
        return iconBackgroundResource;
    }

    public void setIconBackgroundResource(@DrawableRes int iconBackgroundResource) {
        this.iconBackgroundResource = iconBackgroundResource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Like setIcon, this keeps the resolved String and not the resource id.
     */
    public void setLabel(Context context, @StringRes int labelResId) {
        this.label = context.getString(labelResId);
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(@ColorInt int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
