/*
 * A tappable view that opens the emoji picker dialog and sends the chosen emoji to the
 * EmojiViewHelper given through setEmojiViewHelper. Tapping does nothing until a helper has been
 * set. enableDarkStyle restyles the inflated labels so they read on a dark surface.
 */
package nl.alvinor.socie.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.util.Util;

public class AddEmojiView extends FrameLayout implements View.OnClickListener {
    private EmojiViewHelper emojiViewHelper;

    public AddEmojiView(Context context) {
        this(context, null);
    }

    public AddEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this FrameLayout, so tvEmoji and tvEmojiPlus exist as soon as
        // construction ends.
        inflate(context, R.layout.view_emoji_add, this);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog needs a support FragmentManager. If the context does not resolve to a
        // FragmentActivity, or no helper is set yet, the tap is ignored.
        Activity activity = Util.getActivityByContext(getContext());

        if (activity instanceof FragmentActivity && emojiViewHelper != null) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;

            DialogEmojiSelect dialogEmojiSelect = new DialogEmojiSelect();
            dialogEmojiSelect.setListener(emojiViewHelper);
            dialogEmojiSelect.show(fragmentActivity.getSupportFragmentManager(), "");
        }
    }

    public void setEmojiViewHelper(EmojiViewHelper emojiViewHelper) {
        this.emojiViewHelper = emojiViewHelper;
    }

    public void enableDarkStyle() {
        TextView tvEmoji = findViewById(R.id.tvEmoji);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_txt_primary);
        // An ARGB string, so this is white with alpha 0xBD out of 0xFF, slightly see-through.
        int color = Color.parseColor("#BDFFFFFF");

        tvEmoji.setBackground(drawable);
        tvEmoji.setTextColor(color);

        TextView tvEmojiPlus = findViewById(R.id.tvEmojiPlus);
        // Reuses the background drawable just given to tvEmoji, so both labels get the same button
        // style.
        tvEmojiPlus.setBackground(tvEmoji.getBackground().mutate());
        tvEmojiPlus.setTextColor(color);
    }
}
