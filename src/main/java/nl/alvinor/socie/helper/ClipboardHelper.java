/*
 * Copies plain text to the system clipboard, optionally confirming with a success snackbar, and
 * can wrap that copy in a click listener.
 */
package nl.alvinor.socie.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import nl.alvinor.socie.R;

public class ClipboardHelper {

    /**
     * The listener captures context and text when it is created and copies them again on each
     * click.
     */
    public static View.OnClickListener getClickListener(Context context, String text) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipBoard(context, text);
            }
        };
    }

    public static void copyToClipBoard(Context context, String text) {
        copyToClipBoard(context, text, true);
    }

    public static void copyToClipBoard(Context context, String text, boolean showSnackbar) {
        // "text" is only the clip's label; the content is the given string.
        ClipData clipData = ClipData.newPlainText("text", text);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // When the clipboard service is unavailable, nothing is copied and no snackbar appears.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);

            if (showSnackbar) {
                SnackbarHelper.showSocieSuccessSnackbar(context, R.string.common_copied);
            }
        }
    }

}
