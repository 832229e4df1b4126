/*
 * Shows one line of text stating how many older replies are hidden. It uses a singular string for
 * one reply and a formatted string with the count for any other number. Click handling is attached
 * by the adapter.
 */
package nl.alvinor.socie.module.sharemoment.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

public class ShowOlderCommentsView extends FrameLayout {

    private final TextView showOlderCommentsTextView;

    public ShowOlderCommentsView(@NonNull Context context) {
        this(context, null);
    }

    public ShowOlderCommentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.show_older_comments_view, this);

        this.showOlderCommentsTextView = findViewById(R.id.show_older_comments_text_view);
    }

    /**
     * Only a count of exactly 1 picks the singular string. Any other value, 0 included, fills the
     * many-form with the number as text; for example, 4 inserts "4".
     */
    public void setCommentCount(int commentCount) {
        final String nestedCommentsString;
        if (commentCount == 1) {
            nestedCommentsString = getContext().getString(R.string.common_comments_older_single);
        } else {
            nestedCommentsString = getContext().getString(R.string.common_comments_older_many, String.valueOf(commentCount));
        }
        showOlderCommentsTextView.setText(nestedCommentsString);
    }
}
