/*
 * Shows one message as an icon, a title and a selectable, linkified body. setWidget picks the icon
 * and its colour from the response, or uses a default for each, and tints the icon text. It also
 * tints its oval background at low alpha.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.MessageWidgetResponse;
import nl.alvinor.socie.widget.IconTextView;

public class MessageWidget extends FrameLayout {

    private final IconTextView iconTextView;

    public MessageWidget(Context context) {
        this(context, null);
    }

    public MessageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.message_widget, this);

        iconTextView = findViewById(R.id.icon_text_view);

        // This oval is the drawable that updateIconBackgroundColor later mutates and recolours for
        // each message.
        iconTextView.setIconBackgroundResource(R.drawable.btn_primary_red_alpha_12_oval);
        iconTextView.setDescriptionTextIsSelectable(true);
    }

    public void setWidget(MessageWidgetResponse widget) {
        // When the response has no icon, this fixed icon code is used.
        String icon_fa = widget.iconFa != null ? widget.iconFa : "FAS_f05a";
        // This local variable hides the field of the same name, so from here on the field is
        // reached through this.iconTextView.
        TextView iconTextView = this.iconTextView.findViewById(R.id.icon_view);

        FontAwesomeHelper.getInstance(getContext()).setIconFa(iconTextView, icon_fa);

        int color;

        if (widget.color != null) {
            // Color.parseColor throws IllegalArgumentException for a string it can't parse, for
            // example one without the leading '#'.
            color = Color.parseColor(widget.color);
        } else {
            color = getResources().getColor(R.color.txtBlue);
        }

        this.iconTextView.setIconTextColor(color);
        updateIconBackgroundColor(color);
        this.iconTextView.setTitleText(widget.title);
        this.iconTextView.setLinkifiedDescriptionText(widget.body);
    }

    private void updateIconBackgroundColor(int color) {
        // mutate() gives this view its own drawable state, so the colour change does not spread to
        // other views that share the same resource.
        Drawable drawable = iconTextView.getIconBackground().mutate();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            // The alpha passed is 31 out of 255, which is about 12 percent.
            gradientDrawable.setColor(ColorHelper.applyAlpha(color, 31));
        }
    }

}
