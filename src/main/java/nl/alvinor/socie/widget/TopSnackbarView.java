/*
 * Shows a card-style banner that slides down from above its own top edge, stays on screen, then
 * slides back up and detaches itself from its parent. Callers set the colour and text, attach the
 * view, and call startShowAnimation once. The hide step is scheduled from the end callback of the
 * show animation, so that one call drives the whole cycle. With the constants below, the cycle
 * takes about 250 + 2750 + 250 = 3250 ms.
 */
package nl.alvinor.socie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.animation.AnimationUtils;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

public class TopSnackbarView extends FrameLayout {

    /**
     * Length of each slide, used for both the show and the hide animation.
     */
    private static final int ANIMATION_DURATION_MS = 250;
    /**
     * Time the card stays fully in place, counted from the end of the slide-in until the slide-out
     * starts.
     */
    private static final int SHOW_DURATION_MS = 2750;

    private final CardView cardView;
    private final TextView iconTextView;
    private final TextView textView;

    public TopSnackbarView(@NonNull final Context context) {
        this(context, null);
    }

    public TopSnackbarView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(context, R.layout.top_snackbar_view, this);

        cardView = findViewById(R.id.card_view);
        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    @Override
    public void setBackgroundColor(final int argb) {
        // Only the card gets the colour, and the frame's own background is left as it is.
        cardView.setCardBackgroundColor(argb);

        // The text colour follows the lightness of the background so both labels stay readable:
        // white on a dark colour, txtPrimary on any other.
        final int textColorRes = ColorHelper.isDarkColor(argb) ? R.color.white : R.color.txtPrimary;
        final int textColor = getResources().getColor(textColorRes);

        iconTextView.setTextColor(textColor);
        textView.setTextColor(textColor);
    }

    public void setText(@NonNull final CharSequence text, @Nullable final CharSequence iconText) {
        // A null or empty icon text uses GONE rather than INVISIBLE, so the icon takes no space
        // and the message moves over.
        if (TextUtils.isEmpty(iconText)) {
            iconTextView.setVisibility(android.view.View.GONE);
        } else {
            iconTextView.setText(iconText);
            iconTextView.setVisibility(android.view.View.VISIBLE);
        }

        textView.setText(text);
    }

    public void startShowAnimation() {
        // Hidden first so the card is not drawn at its resting position for a frame before the
        // offset below is applied.
        cardView.setVisibility(android.view.View.INVISIBLE);

        // Deferred until after layout so getHeight returns the measured height. Before layout it
        // is 0 and the card would not start off-screen. For example, a height of 120 px gives
        // translationY -120, so the card starts fully above the frame.
        post(() -> {
            cardView.setTranslationY(-getHeight());
            cardView.setVisibility(android.view.View.VISIBLE);

            cardView.animate()
                    .translationY(0)
                    .setDuration(ANIMATION_DURATION_MS)
                    .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The display timer starts only after the slide-in has finished, so
                            // the card is fully visible for the whole delay.
                            postDelayed(() -> startHideAnimation(), SHOW_DURATION_MS);
                        }
                    })
                    .start();
        });
    }

    private void startHideAnimation() {
        // Moves the card up by the full height of this view, the mirror of the show step, so it
        // leaves completely before removal.
        cardView.animate()
                .translationY(-getHeight())
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view removes itself only once the slide-out has finished, so the
                        // animation is not cut off.
                        removeFromParent();
                    }
                })
                .start();
    }

    public void removeFromParent() {
        // If the view is not attached to a ViewGroup, nothing happens, so a second call after
        // removal does no harm.
        if (getParent() instanceof ViewGroup) {
            ((ViewManager) getParent()).removeView(this);
        }
    }
}
