/*
 * Shows toasts built from a custom layout with a message and optional icon text, plus error toasts
 * whose text comes from an ErrorMessage or from fallback strings. Every show call ends in the
 * four-argument showSocieToast. That method first cancels all toasts this class showed before, so
 * only the newest one stays on screen. The list of shown toasts is static and shared by all
 * callers.
 */
package nl.alvinor.socie.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.ErrorMessage;

public final class ToastHelper {
    private ToastHelper() {
    }

    /**
     * Toasts shown by this class and not yet cancelled; emptied at the start of every show call.
     */
    private static final Collection<Toast> EXISTING_TOASTS = new ArrayList<>();

    public static void showSocieToast(Context context, @StringRes int textResId) {
        if(context != null) {
            final CharSequence text = context.getResources().getText(textResId);
            showSocieToast(context, text);
        }
    }

    public static void showSocieToast(Context context, @StringRes int textResId, @StringRes int textIconId) {
        if(context != null) {
            final CharSequence text = context.getResources().getText(textResId);
            final CharSequence textIcon = context.getResources().getText(textIconId);
            showSocieToast(context, text, textIcon);
        }
    }

    public static void showSocieToast(Context context, CharSequence text) {
        showSocieToast(context, text, null);
    }

    public static void showSocieToast(Context context, CharSequence text, CharSequence iconText) {
        // Cancelling runs before the null and looper checks, so even a call with a null context or
        // from a thread without a looper dismisses the previous toast.
        cancelExistingToasts();

        if (context != null) {
            if (Looper.myLooper() == null) {
                return; // A toast can only be shown from a thread with a looper
            }

            @SuppressLint("InflateParams") final View layout = View.inflate(context, R.layout.toast_default, null);
            TextView textToast = layout.findViewById(R.id.text_toast);
            textToast.setText(text);
            // The icon view is made visible only when iconText is non-null.
            if (iconText != null) {
                TextView iconToast = layout.findViewById(R.id.text_toast_icon);
                iconToast.setVisibility(View.VISIBLE);
                iconToast.setText(iconText);
            }

            final Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);

            toast.show();

            EXISTING_TOASTS.add(toast);
        }
    }

    private static void cancelExistingToasts() {
        for (Toast toast : EXISTING_TOASTS) {
            toast.cancel();
        }
        EXISTING_TOASTS.clear();
    }

    public static void showSocieErrorToast(Context context, ErrorMessage errorMessage) {
        showSocieErrorToast(context, errorMessage, null);
    }

    public static void showSocieErrorToast(Context context, ErrorMessage errorMessage, @StringRes int icon) {
        // The icon string is resolved only when context is non-null; otherwise null is passed on
        // and the next overload does nothing.
        showSocieErrorToast(context, errorMessage, context != null ? context.getString(icon) : null);
    }

    public static void showSocieErrorToast(Context context, ErrorMessage errorMessage, CharSequence icon) {
        if (context != null) {
            // Text is chosen in order: the error's own message if non-empty, else a
            // failed-to-connect text on KitKat and lower, else a generic request-failed text.
            if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getErrorMessage())) {
                showSocieToast(context, errorMessage.getErrorMessage(), icon);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                showSocieToast(context, context.getResources().getString(R.string.common_failed_to_connect_old_version), icon);
            } else {
                showSocieToast(context, context.getResources().getString(R.string.common_request_failed), icon);
            }
        }
    }
}
