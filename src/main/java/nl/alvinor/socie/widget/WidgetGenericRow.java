/*
 * Builds a general-purpose list row: icon text inside an optional border view, a left title, an
 * optional right text and an optional subtext, on a selector background. Empty optional texts hide
 * their views with GONE so they take no space. When the right text is hidden, the title is given a
 * minimum width.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;

public class WidgetGenericRow extends FrameLayout {

    /**
     * Used as the title's minimum width, in dp, once the right text is hidden. It is converted
     * with the display density, so at density 2.0 it becomes 400 px.
     */
    private static final float LEFT_TEXT_VIEW_MAX_WIDTH_DP = 200f;

    private final View iconBorderView;
    private final TextView iconTextView;
    private final TextView leftTextView;
    private final TextView rightTextView;
    private final TextView subTextView;

    public WidgetGenericRow(@NonNull final Context context) {
        this(context, null);
    }

    public WidgetGenericRow(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(context, R.layout.widget_generic_row, this);

        // The selector drawable is set on the row itself, which gives the whole row a
        // pressed-state background.
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));

        iconBorderView = findViewById(R.id.icon_border_view);
        iconTextView = findViewById(R.id.icon_text_view);
        leftTextView = findViewById(R.id.left_text_view);
        rightTextView = findViewById(R.id.right_text_view);
        subTextView = findViewById(R.id.sub_text_view);
    }

    public void setIcon(@NonNull final CharSequence icon) {
        iconTextView.setText(icon);
    }

    public void setIconBackground(@NonNull final Drawable background) {
        iconTextView.setBackground(background);
    }

    public void setIconColor(@ColorInt final int color) {
        iconTextView.setTextColor(color);
    }

    /**
     * In dp
     *
     * @param size size
     */
    public void setIconSize(final float size) {
        // The size is treated as dp, converted by ContextHelper and rounded to whole pixels, so
        // the icon is a square.
        final int sizePx = Math.round(ContextHelper.getDimension(getContext(), size));

        // New params replace any width, height or margins the icon had from the layout, and centre
        // it.
        final LayoutParams layoutParams = new LayoutParams(sizePx, sizePx);
        layoutParams.gravity = Gravity.CENTER;
        iconTextView.setLayoutParams(layoutParams);
    }

    @NonNull
    public CharSequence getText() {
        return leftTextView.getText();
    }

    public void setText(@NonNull final CharSequence title) {
        leftTextView.setText(title);
    }

    public void setTextBottom(@Nullable final CharSequence text) {
        // Null or empty text hides the subtext. Otherwise the text is set and the view is shown.
        if (TextUtils.isEmpty(text)) {
            subTextView.setVisibility(GONE);
        } else {
            subTextView.setText(text);
            subTextView.setVisibility(VISIBLE);
        }
    }

    public void setTextRight(@Nullable final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(GONE);
            // The left text view can now take up the space of the right
            final int leftTextViewMaxWidthPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                                    LEFT_TEXT_VIEW_MAX_WIDTH_DP,
                                                                                    getContext().getResources().getDisplayMetrics()));
            // The minimum width stays in effect after a later call with non-empty text, because
            // the other branch does not reset it.
            leftTextView.setMinWidth(leftTextViewMaxWidthPx);
        } else {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setTextRightColor(@ColorInt final int color) {
        rightTextView.setTextColor(color);
    }

    public void setTextRightMaxLines(final int maxLines) {
        rightTextView.setMaxLines(maxLines);
    }

    public void showIconBackground(final boolean showIconBackground) {
        // GONE, not INVISIBLE, so a hidden border takes no space in the row.
        if (showIconBackground) {
            iconBorderView.setVisibility(VISIBLE);
        } else {
            iconBorderView.setVisibility(GONE);
        }
    }

    public void setIconTypeface(@NonNull final Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }
}
