package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;

/**
 * Font Awesome icons, given as "FAS_f00d" (solid), "FAR_f00d" (regular) or "FAB_f00d" (brands) with the icon's code
 * point in hexadecimal, or as the icon's character itself.
 */
public final class FontAwesomeHelper {

    private static final Pattern ICON_FA_PATTERN = Pattern.compile("^(FA[A-Z]?)_([0-9a-fA-F]+)$");

    private final Context context;

    private FontAwesomeHelper(Context context) {
        this.context = context;
    }

    public static FontAwesomeHelper getInstance(Context context) {
        return new FontAwesomeHelper(context);
    }

    /**
     * Shows the icon in the text view, in the font of its style.
     */
    public void setIconFa(TextView textView, String iconFa) {
        textView.setTypeface(getTypeface(context, iconFa));
        textView.setText(getUnicode(iconFa));
    }

    public static String getUnicode(String iconFa) {
        if (iconFa == null) {
            return "";
        }

        Matcher matcher = ICON_FA_PATTERN.matcher(iconFa.trim());
        if (matcher.matches()) {
            int codePoint = Integer.parseInt(matcher.group(2), 16);
            return new String(Character.toChars(codePoint));
        }

        return iconFa;
    }

    public static Typeface getTypeface(Context context, String iconFa) {
        if (iconFa != null) {
            Matcher matcher = ICON_FA_PATTERN.matcher(iconFa.trim());
            if (matcher.matches()) {
                String style = matcher.group(1);
                if ("FAB".equals(style)) {
                    return FontHelper.getFont(context, R.font.fontawesome_brands);
                } else if ("FAR".equals(style)) {
                    return FontHelper.getFont(context, R.font.fontawesome_regular);
                }
            }
        }

        return FontHelper.getFont(context, R.font.fontawesome_solid);
    }

    /**
     * A drawable of a solid Font Awesome icon, from a string resource that holds the icon's character.
     */
    public static TextDrawable getDrawable(Context context, @StringRes int iconRes) {
        TextDrawable drawable = new TextDrawable(context.getString(iconRes));
        drawable.setTypeface(FontHelper.getFont(context, R.font.fontawesome_solid));
        drawable.setTextSize(context.getResources().getDimension(R.dimen.text_size_large));
        return drawable;
    }
}
