/*
 * Shows a small toast-style dialog with an optional title, an optional subtitle and one Lottie
 * animation chosen by a string key. Callers set the fields through init and optionally setColor
 * before the dialog is shown, because onCreateDialog and onStart read them. onCreateDialog builds
 * the view and attaches an animator listener that dismisses the dialog when an animation ends and
 * dismissAfterAnimation is set. onStart then plays the matching animation. The check animation
 * instead clears that flag and closes itself with a timer.
 */
package nl.alvinor.socie.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;

public class DialogToast extends DialogFragment {

    /**
     * Keys accepted by init; onStart matches them ignoring case, so "check" also selects CHECK,
     * while null or an unknown key shows the dialog with no animation.
     */
    public static final String HEART = "HEART";
    public static final String WALLET = "WALLET";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
    public static final String CHECK = "CHECK";

    private String animation;
    private LottieAnimationView lottieAnimationView;
    /**
     * Read by the animator listener when an animation ends; playCheckAnimation sets it to false so
     * only its own timer closes the dialog.
     */
    private boolean dismissAfterAnimation;
    private String title;
    private String sub;
    /**
     * Stays 0 unless setColor is called; 0 means the check animation keeps the colours from its
     * file, and only that animation reads this value.
     */
    private int color;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflated view has no parent, since the AlertDialog built below becomes its host.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_toast, null);

        TextView tvTitle = v.findViewById(R.id.tvTitle);
        // A null title uses GONE rather than an empty text, so the view takes no space in the
        // layout; the subtitle below follows the same rule.
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvSub = v.findViewById(R.id.tvSub);
        if (sub != null) {
            tvSub.setText(sub);
        } else {
            tvSub.setVisibility(View.GONE);
        }

        lottieAnimationView = v.findViewById(R.id.animation_view);
        // The listener is added once per created dialog and runs for whichever animation onStart
        // plays, so it controls dismissal for the heart, wallet, success and fail cases.
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (dismissAfterAnimation) {
                    dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs after onCreateDialog, so lottieAnimationView is already assigned when the play
        // methods use it.
        if (animation != null) {
            if (animation.equalsIgnoreCase(HEART)) {
                playHeartAnimation();
            } else if (animation.equalsIgnoreCase(WALLET)) {
                playWalletAnimation();
            } else if (animation.equalsIgnoreCase(SUCCESS)) {
                playSuccessAnimation();
            } else if (animation.equalsIgnoreCase(FAIL)) {
                playFailAnimation();
            } else if (animation.equalsIgnoreCase(CHECK)) {
                playCheckAnimation();
            }
        }
    }

    private void playHeartAnimation() {
        // The view fades in over 500 ms and setFillAfter keeps it fully visible afterwards;
        // playback starts 500 ms later, so the heart plays frames 3 to 40 at 0.8 speed once the
        // fade has finished.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(500L);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateInterpolator());
        lottieAnimationView.setAnimation("lottie/heart.json");
        lottieAnimationView.startAnimation(anim);
        lottieAnimationView.setMinFrame(3);
        lottieAnimationView.setMaxFrame(40);
        lottieAnimationView.setSpeed(0.8f);

        // TimerTask runs on a background thread, so playAnimation is posted to the UI thread, and
        // the task does nothing if the activity is gone or finishing.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lottieAnimationView.playAnimation();
                        }
                    });
                }
            }
        }, 500);
    }

    private void playWalletAnimation() {
        lottieAnimationView.setAnimation("lottie/wallet.json");
        // Playback of the wallet file starts at frame 20 instead of its first frame.
        lottieAnimationView.setMinFrame(20);
        lottieAnimationView.playAnimation();
    }

    private void playSuccessAnimation() {
        lottieAnimationView.setAnimation("lottie/success.json");
        lottieAnimationView.playAnimation();
    }

    private void playFailAnimation() {
        lottieAnimationView.setAnimation("lottie/fail.json");
        lottieAnimationView.playAnimation();
    }

    private void playCheckAnimation() {
        lottieAnimationView.setAnimation("lottie/check.json");

        if (color != 0) {
            // "**" matches any depth of parent layers, so each named layer is recoloured wherever
            // it sits in the file.
            KeyPath fillKeyPath = new KeyPath("**", "Circle Fill", "Fill 1");
            lottieAnimationView.addValueCallback(fillKeyPath, LottieProperty.COLOR, new LottieValueCallback<>(color));

            KeyPath circleFlashKeyPath = new KeyPath("**", "Circle Flash", "Fill 1");
            lottieAnimationView.addValueCallback(circleFlashKeyPath, LottieProperty.COLOR, new LottieValueCallback<>(color));

            KeyPath circleStrokeKeyPath = new KeyPath("**", "Circle Stroke", "Ellipse 1", "Stroke 1");
            // The stroke layer takes STROKE_COLOR rather than COLOR, because fill and stroke
            // colours are separate Lottie properties.
            lottieAnimationView.addValueCallback(circleStrokeKeyPath, LottieProperty.STROKE_COLOR, new LottieValueCallback<>(color));
        }

        lottieAnimationView.playAnimation();
        dismissAfterAnimation = false; // set to false because we want to dismiss here manually instead of triggering via the lottie callback
        // After a fixed 2000 ms, whatever the animation length, the dialog is closed with
        // dismissAllowingStateLoss, which does not throw if the activity state has already been
        // saved.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> dismissAllowingStateLoss());
                }
            }
        }, 2000);
    }

    /**
     * This overload leaves sub unchanged, so the subtitle stays hidden unless it was set before.
     */
    public void init(String animation, boolean dismissAfterAnimation, String title) {
        this.animation = animation;
        this.dismissAfterAnimation = dismissAfterAnimation;
        this.title = title;
    }

    public void init(String animation, boolean dismissAfterAnimation, String title, String sub) {
        this.animation = animation;
        this.dismissAfterAnimation = dismissAfterAnimation;
        this.title = title;
        this.sub = sub;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
