package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

/**
 * Header row of the notification list. setText looks up its text view on every call.
 */
public class NotificationHeaderView extends FrameLayout {
    public NotificationHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.notification_header_view, this);
    }

    public void setText(CharSequence text) {
        TextView textView = findViewById(R.id.text_view);
        textView.setText(text);
    }
}
