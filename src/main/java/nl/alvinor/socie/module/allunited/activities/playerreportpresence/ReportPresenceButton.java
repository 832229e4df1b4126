/*
 * A compound button for the presence sheet that pairs an icon text view with a label.
 * ReportPresenceBottomSheet sets its icon and label from string resources and swaps the icon
 * background to show whether the option is selected.
 */
package nl.alvinor.socie.module.allunited.activities.playerreportpresence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class ReportPresenceButton extends FrameLayout {

    private final TextView iconView;
    private final TextView textView;

    /**
     * Only the XML-inflation constructor exists, so this button is created from a layout.
     */
    public ReportPresenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.report_presence_button, this);

        this.iconView = findViewById(R.id.icon_view);
        this.textView = findViewById(R.id.text_view);

    }

    public void setIconBackground(final Drawable background) {
        this.iconView.setBackground(background);
    }

    /**
     * The icon is a string resource shown as text, like the icon strings the sheet passes in.
     */
    public final void setIcon(int resourceId) {
        this.iconView.setText(resourceId);
    }

    public void setText(int resourceId) {
        this.textView.setText(resourceId);
    }
}
