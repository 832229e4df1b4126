/*
 * Tints every icon in a menu with one foreground color. The shorter overloads all funnel into the
 * four-argument version. Their defaults are setPrimaryBackground = true and the primary color from
 * ColorHelper. The color is white unless setPrimaryBackground is true, in which case ColorHelper
 * derives it from backgroundColor.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;

public final class MenuHelper {

    private MenuHelper() {
    }

    public static void init(Context context, Menu menu) {
        init(context, menu, true);
    }

    public static void init(Context context, Menu menu, @ColorInt int backgroundColor) {
        init(context, menu, true, backgroundColor);
    }

    public static void init(Context context, Menu menu, boolean setPrimaryBackground) {
        init(context, menu, setPrimaryBackground, ColorHelper.getPrimaryColor(context));
    }

    public static void init(Context context, Menu menu, boolean setPrimaryBackground, @ColorInt int backgroundColor) {
        int foregroundColor = ContextCompat.getColor(context, R.color.white);

        // When this is false, backgroundColor is ignored and the icons stay white.
        if (setPrimaryBackground) {
            foregroundColor = ColorHelper.getForegroundColor(context, backgroundColor);
        }

        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives this icon its own drawable state, so the color filter does not
                // spread to other users of the same drawable resource.
                icon.mutate();
                // SRC_ATOP keeps the icon's alpha shape and replaces only its color.
                icon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
