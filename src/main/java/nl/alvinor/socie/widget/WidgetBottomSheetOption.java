/*
 * Binds a BottomSheetOption to an icon label and a text label, and makes the whole row the click
 * target. Styling values that are 0 or null are skipped, so the layout's defaults, or values from
 * an earlier bind on a reused view, stay in effect.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.BottomSheetOption;

public class WidgetBottomSheetOption extends FrameLayout {

    private final TextView iconText;
    private final TextView labelText;

    public WidgetBottomSheetOption(@NonNull final Context context) {
        this(context, null);
    }

    public WidgetBottomSheetOption(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(context, R.layout.widget_bottom_sheet_option, this);

        iconText = findViewById(R.id.icon_text);
        labelText = findViewById(R.id.label_text);
    }

    public void setBottomSheetOption(@NonNull final BottomSheetOption option) {
        iconText.setText(option.getIcon());

        // A null font keeps the current typeface.
        if (option.getIconFont() != null) {
            iconText.setTypeface(option.getIconFont());
        }

        final int iconTextColor = option.getIconTextColor();
        // 0 means "not set" here, so a colour value of exactly 0 is never applied.
        if (iconTextColor != 0) {
            iconText.setTextColor(iconTextColor);
        }

        final int iconBackgroundResource = option.getIconBackgroundResource();
        if (iconBackgroundResource != 0) {
            iconText.setBackgroundResource(iconBackgroundResource);
        }

        labelText.setText(option.getLabel());

        final int labelTextColor = option.getLabelTextColor();
        if (labelTextColor != 0) {
            labelText.setTextColor(labelTextColor);
        }

        // The listener is set on the whole frame, not just on the labels, and a null listener
        // removes it.
        setOnClickListener(option.getOnClickListener());
    }

    public void enableDarkTheme() {
        // Only the label turns white and the icon keeps its colour. A later bind with a non-zero
        // label colour replaces this white.
        final int white = getResources().getColor(R.color.white);

        labelText.setTextColor(white);
    }
}
