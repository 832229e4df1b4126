package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.login.CustomizationColors;

public final class ColorHelper {

    // Colors with a perceived brightness below this value (0-255) get white text on top of them.
    private static final int DARK_BRIGHTNESS_THRESHOLD = 186;

    // Hue distance (in degrees) within which a color is considered to be red-ish.
    private static final float RED_HUE_DISTANCE = 20f;

    private static final int SWITCH_TRACK_ALPHA = 77; // 0.3 alpha

    private ColorHelper() {
    }

    /**
     * Primary color of the current community, or the default primary color when the community has none.
     */
    @ColorInt
    public static int getPrimaryColor(Context context) {
        String primary = getCustomizationColors() != null ? getCustomizationColors().primary : null;
        if (!TextUtils.isEmpty(primary)) {
            return parseColor(primary);
        }

        return getDefaultPrimaryColor(context);
    }

    /**
     * The apps' own green, used where no community color applies.
     */
    @ColorInt
    public static int getDefaultPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.btnPrimaryGreen);
    }

    /**
     * Color of text and icons shown on top of the primary color.
     */
    @ColorInt
    public static int getTextColor(Context context) {
        return getForegroundColor(context, getPrimaryColor(context));
    }

    /**
     * Color of text and icons shown on top of the given background color.
     */
    @ColorInt
    public static int getForegroundColor(Context context, @ColorInt int backgroundColor) {
        if (isDarkColor(backgroundColor)) {
            return ContextCompat.getColor(context, R.color.white);
        } else {
            return ContextCompat.getColor(context, R.color.txtPrimary);
        }
    }

    /**
     * Primary color for icons on a light background: the primary color when it is dark enough, blue otherwise.
     */
    @ColorInt
    public static int getPrimaryIconColor(Context context) {
        int primaryColor = getPrimaryColor(context);
        if (isDarkColor(primaryColor)) {
            return primaryColor;
        }

        return ContextCompat.getColor(context, R.color.txtBlue);
    }

    /**
     * Secondary color for icons on a light background: the secondary color of the community when it is set and dark
     * enough, the primary icon color otherwise.
     */
    @ColorInt
    public static int getSecondaryIconColor(Context context) {
        String secondary = getCustomizationColors() != null ? getCustomizationColors().secondary : null;
        if (!TextUtils.isEmpty(secondary)) {
            int secondaryColor = parseColor(secondary);
            if (isDarkColor(secondaryColor)) {
                return secondaryColor;
            }
        }

        return getPrimaryIconColor(context);
    }

    /**
     * Color of a notification badge placed next to something of the given color: red, unless that color is red
     * itself.
     */
    @ColorInt
    public static int getBadgeColor(Context context, @ColorInt int color) {
        int badgeColor = ContextCompat.getColor(context, R.color.txtRed);

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        float[] badgeHsl = new float[3];
        ColorUtils.colorToHSL(badgeColor, badgeHsl);

        float hueDistance = Math.abs(hsl[0] - badgeHsl[0]);
        hueDistance = Math.min(hueDistance, 360f - hueDistance);
        boolean isColored = hsl[1] > 0.25f && hsl[2] > 0.15f && hsl[2] < 0.85f;

        if (isColored && hueDistance < RED_HUE_DISTANCE) {
            return getForegroundColor(context, color);
        }

        return badgeColor;
    }

    @ColorRes
    public static int getColorForModuleType(String moduleType) {
        if (moduleType != null) {
            for (ModuleType type : ModuleType.values()) {
                if (type.name().equalsIgnoreCase(moduleType)) {
                    return getColorForModuleType(type);
                }
            }
        }

        return R.color.btnPrimaryBlue;
    }

    @ColorRes
    public static int getColorForModuleType(ModuleType moduleType) {
        if (moduleType == null) {
            return R.color.btnPrimaryBlue;
        }

        switch (moduleType) {
            case EVENTS:
            case BIRTHDAYS:
            case ALLUNITED_ACTIVITIES:
            case ALLUNITED_SHIFTS:
            case PREGNANCY_CALENDAR:
            case CONTRACTION_TIMER:
                return R.color.btnPrimaryRed;
            case MOMENTS:
            case MEDIA:
            case SOCIAL:
            case GROUPS:
            case MEMBERS:
                return R.color.btnPrimaryYellow;
            case TEAMS:
            case MATCHES:
            case LADDERLEAGUE:
            case TENNIS_COURT_OVERVIEW:
            case TENNIS_COURT_RESERVATION:
            case TENNIS_KNLTB:
                return R.color.btnPrimaryGreen;
            case DONATIONS:
            case CHURCH_PLEDGES:
            case SCIPIO_PLEDGES:
            case BARTAB:
            case RKK_MEMBER:
                return R.color.bg_label_purple;
            case SURVEYS:
            case SPONSORS:
            case STATISTICS:
                return R.color.bgTerracotta;
            default:
                return R.color.btnPrimaryBlue;
        }
    }

    public static boolean isDarkColor(@ColorInt int color) {
        int brightness = (int) Math.sqrt(Color.red(color) * Color.red(color) * .299
                + Color.green(color) * Color.green(color) * .587
                + Color.blue(color) * Color.blue(color) * .114);

        return brightness < DARK_BRIGHTNESS_THRESHOLD;
    }

    public static boolean isDarkColor(String color) {
        return isDarkColor(parseColor(color));
    }

    /**
     * Parses a color like "#RRGGBB", "#AARRGGBB" or "RRGGBB"; an empty or invalid color is transparent.
     */
    @ColorInt
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }

        String trimmedColor = color.trim();
        if (!trimmedColor.startsWith("#")) {
            trimmedColor = "#" + trimmedColor;
        }

        try {
            return Color.parseColor(trimmedColor);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    @ColorInt
    public static int applyAlpha(@ColorInt int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Color as "#RRGGBB", without its alpha.
     */
    public static String toRgbHex(@ColorInt int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Colors the thumb and track of a switch with the primary icon color when checked.
     */
    public static void setSwitchColor(Context context, Switch switchView) {
        int checkedColor = getPrimaryIconColor(context);
        int uncheckedThumbColor = ContextCompat.getColor(context, R.color.white);
        int uncheckedTrackColor = ContextCompat.getColor(context, R.color.txtSecondaryLighter);

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        switchView.setThumbTintList(new ColorStateList(states, new int[]{checkedColor, uncheckedThumbColor}));
        switchView.setTrackTintList(new ColorStateList(states, new int[]{applyAlpha(checkedColor, SWITCH_TRACK_ALPHA), uncheckedTrackColor}));
    }

    private static CustomizationColors getCustomizationColors() {
        Customization customization = DataController.getInstance().getCustomization();
        return customization != null ? customization.getColors() : null;
    }
}
