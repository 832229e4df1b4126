/*
 * A layout-backed view with an icon label and a message line; its setters write string resource
 * ids and a text color straight into the two TextViews from group_further_set_up_view.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class GroupFurtherSetUpView extends FrameLayout {

    private final TextView iconTextView;

    public GroupFurtherSetUpView(Context context) {
        this(context, null);
    }

    public GroupFurtherSetUpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_further_set_up_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
    }

    /**
     * textRes must be a string resource id; the icon label shows that string as its icon.
     */
    public void setIconText(int textRes) {
        iconTextView.setText(textRes);
    }

    public void setIconTextColor(int color) {
        iconTextView.setTextColor(color);
    }

    /**
     * The message TextView is looked up on every call instead of being kept in a field like the
     * icon label.
     */
    public void setText(int textRes) {
        ((TextView)findViewById(R.id.text_view)).setText(textRes);
    }
}
