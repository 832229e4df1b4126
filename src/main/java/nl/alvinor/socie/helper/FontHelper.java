/*
 * Loads a font resource as a Typeface through ResourcesCompat, which FontAwesomeHelper uses for
 * each icon style.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

public final class FontHelper {
    private FontHelper() {
    }

    public static Typeface getFont(Context context, @FontRes int fontRes) {
        return ResourcesCompat.getFont(context, fontRes);
    }
}
