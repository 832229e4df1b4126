/*
 * Draws an action tile with an icon and a label. setButton fills the tile from a
 * PrimaryGroupsButton and makes that button's listener handle clicks on the whole tile.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DrawableHelper;

public class PrimaryGroupsButtonView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView textView;

    public PrimaryGroupsButtonView(Context context) {
        this(context, null);
    }

    public PrimaryGroupsButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.primary_groups_button_view, this);
        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    public void setButton(PrimaryGroupsButton button) {
        iconTextView.setText(button.icon);
        // The width is zero until layout, so the radius is computed in a posted task. A 60 px wide
        // icon gets a 10 px corner radius.
        iconTextView.post(() -> {
            float radius = iconTextView.getWidth() * (1 / 6f);
            iconTextView.setBackground(DrawableHelper.setCornerRadius(iconTextView.getBackground(), radius));
        });
        textView.setText(button.text);
        setOnClickListener(button.onClickListener);
    }
}
