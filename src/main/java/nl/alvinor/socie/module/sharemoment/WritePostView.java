/*
 * Entry view for writing a post: it shows the current member's avatar and forwards taps on the
 * text field or the attachment button to one listener, with a flag saying whether attachments
 * should open.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WritePostView extends FrameLayout {
    /**
     * Optional; taps before it is set are ignored.
     */
    private OnWritePostClickListener listener;

    public WritePostView(Context context) {
        this(context, null);
    }

    public WritePostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.write_post_view, this);

        // The avatar is filled once, at construction. With no membership or no appended
        // membership, the layout's default avatar stays.
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null && membership.appendedMembership != null) {
            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership.appendedMembership);

            WidgetAvatar widgetAvatar = findViewById(R.id.write_post_avatar_view);
            widgetAvatar.setBorderRadiusRounded();
            widgetAvatar.setPlaceholderText(membership.appendedMembership.avatarLetters);
            widgetAvatar.setImageURI(avatarUrl);
        }

        TextView writePostTextView = findViewById(R.id.write_post_text_view);
        writePostTextView.setOnClickListener(v -> {
            if (listener != null) {
                // false means plain writing without opening attachments.
                listener.onWritePostClick(false);
            }
        });

        findViewById(R.id.write_post_attachment_button).setOnClickListener(v -> {
            if (listener != null) {
                // true asks the receiver to open the file picker as well.
                listener.onWritePostClick(true);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the taps off.
     */
    public void setOnWritePostClickListener(OnWritePostClickListener listener) {
        this.listener = listener;
    }

    @FunctionalInterface
    public interface OnWritePostClickListener {
        void onWritePostClick(boolean openFiles);
    }
}
