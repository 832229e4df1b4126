/*
 * Custom view that picks a group color from a grid of fixed swatches, from a palette button that
 * opens a free color picker, or from a switch that uses the community color, which is represented
 * as null. Every choice goes through setSelectedColor, which stores the hex string, notifies the
 * listener and redraws the grid. The grid is half transparent while the community color is on, and
 * a check mark sits on the swatch that matches the selection. The constructor queues a random
 * swatch pick, which applies only if no color is selected when it runs.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;

public class GroupColorView extends FrameLayout {
    private static final int COLOR_VIEW_SIZE_DP = 48;
    private static final int COLOR_TEXT_SIZE_DP = 20;

    /**
     * Alpha applied to the whole grid while the community color is selected, which is also when
     * swatch taps are ignored.
     */
    public static final float DISABLED_ALPHA = .5f;

    /**
     * Preset hex colors. Their order matches the order of the swatch views in colorViews, and
     * updateView relies on this to place the check mark by index.
     */
    private static final String[] COLORS = new String[] {
        "#419BF9", // Blue
        "#24428D", // Navy blue
        "#FF6700", // Orange
        "#EB970B", // Yellow
        "#FF4D4F", // Red
        "#A112B8", // Purple
        "#FA7292", // Pink
        "#146B26", // Green (dark)
        "#59BF6E", // Green (light)
        "#4F6372", // Blue gray
        "#2E4057", // Dark navy blue
    };

    private final List<TextView> colorViews = new ArrayList<>();
    private final SwitchMaterial useCommunityColorSwitch;

    private ViewGroup colorGridLayout;
    private OnColorSelectedListener onColorSelectedListener;
    private String selectedColor;
    /**
     * Color restored when the community switch is turned off again; selectRandomColor seeds it
     * with the random pick.
     */
    private String selectedColorBeforeSelectingCommunityColor;

    public GroupColorView(Context context) {
        this(context, null);
    }

    public GroupColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_color_view, this);

        useCommunityColorSwitch = findViewById(R.id.use_community_color_switch);

        initColorsGrid();
        initCommunityColor();

        post(this::selectRandomColor);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    /**
     * The selection is applied on a later frame through post, so it lands after a still-pending
     * random pick from the constructor. A null color also checks the community switch right away,
     * and that switch's listener saves the current color for a later restore.
     */
    public void setColor(@Nullable String color) {
        post(() -> setSelectedColor(color));

        if (color == null) {
            useCommunityColorSwitch.setChecked(true);
        }
    }

    private void initColorsGrid() {
        colorGridLayout = findViewById(R.id.color_grid_layout);

        int colorViewSizePx = ContextHelper.getDimensionPixelSize(getContext(), COLOR_VIEW_SIZE_DP);
        float tipTextSizePx = COLOR_TEXT_SIZE_DP;
        @ColorInt int textColor = ContextCompat.getColor(getContext(), R.color.white);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid);

        int halfSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);

        // Each swatch gets its own mutated copy of color_drawable, so tinting the color_item layer
        // of one swatch does not recolor the others that share the resource.
        for (String color : COLORS) {
            @ColorInt int colorInt = Color.parseColor(color);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_drawable);

            // If the drawable cannot be loaded, the whole method returns, which leaves the
            // remaining swatches and the palette button out of the grid.
            if (drawable == null) {
                return;
            }

            drawable = drawable.mutate();

            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable colorViewDrawable = layerDrawable.findDrawableByLayerId(R.id.color_item);

                if (colorViewDrawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) colorViewDrawable;
                    gradientDrawable.setColor(colorInt);
                    layerDrawable.setDrawableByLayerId(R.id.color_item, gradientDrawable);
                }
            }

            TextView colorView = new TextView(getContext());
            colorView.setWidth(colorViewSizePx);
            colorView.setHeight(colorViewSizePx);
            colorView.setBackground(drawable);
            colorView.setGravity(Gravity.CENTER);
            colorView.setLayoutParams(layoutParams);
            colorView.setTextColor(textColor);
            colorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tipTextSizePx);
            colorView.setTypeface(typeface);
            colorView.setOnClickListener(view -> {
                // Taps are ignored while no color is selected, which is the case while the
                // community switch is on.
                if (selectedColor == null) {
                    return;
                }

                setSelectedColor(color);
            });

            colorGridLayout.addView(colorView);
            colorViews.add(colorView);
        }

        @ColorInt int secondaryTextColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);

        TextView colorView = new TextView(getContext());
        colorView.setWidth(colorViewSizePx);
        colorView.setHeight(colorViewSizePx);
        colorView.setBackgroundResource(R.drawable.btn_secondary_gray_oval);
        colorView.setGravity(Gravity.CENTER);
        colorView.setLayoutParams(layoutParams);
        colorView.setText(R.string.fa_palette);
        colorView.setTextColor(secondaryTextColor);
        colorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tipTextSizePx);
        colorView.setTypeface(typeface);
        colorView.setOnClickListener(view -> {
            if (selectedColor == null) {
                return;
            }

            // The picker is shown through the child fragment manager of the fragment that hosts
            // this view. It starts from the current selection with presets turned off, and its
            // result comes back in GroupColorPickerDialogListener.
            Fragment fragment = FragmentManager.findFragment(this);

            ColorPickerDialog.Builder builder = ColorPickerDialog
                .newBuilder()
                .setColor(Color.parseColor(selectedColor))
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false);

            ColorPickerDialog colorPickerDialog = builder.create();
            colorPickerDialog.setColorPickerDialogListener(new GroupColorPickerDialogListener());
            colorPickerDialog.show(fragment.getChildFragmentManager(), "COLOR_PICKER");
        });

        colorGridLayout.addView(colorView);
    }

    private void initCommunityColor() {
        int color = ColorHelper.getPrimaryColor(getContext());

        // getCurrent on the mutated background reaches the drawable actually shown, which is
        // tinted with the community primary color when it is a GradientDrawable.
        Drawable drawable = findViewById(R.id.use_community_color_view).getBackground().mutate().getCurrent();

        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        }

        String text = getContext().getString(
            R.string.groups_use_community_color,
            DataController.getInstance().getCommunity().getName()
        );

        ((TextView) findViewById(R.id.use_community_color_text_view)).setText(text);

        // Turning the switch on saves the current color and selects null; turning it off restores
        // the saved color, so the previous swatch or picker color comes back.
        useCommunityColorSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                selectedColorBeforeSelectingCommunityColor = selectedColor;

                setSelectedColor(null);
            } else {
                setSelectedColor(selectedColorBeforeSelectingCommunityColor);
            }
        });
    }

    private void selectRandomColor() {
        if (selectedColor == null) {
            // Example: if nextInt(11) returns 2, "#FF6700" is selected and also stored as the
            // restore color, so toggling the community switch on and off returns to it.
            SecureRandom random = new SecureRandom();
            String randomColor = COLORS[random.nextInt(COLORS.length)];
            setSelectedColor(randomColor);
            selectedColorBeforeSelectingCommunityColor = randomColor;
        }
    }

    private void setSelectedColor(String color) {
        selectedColor = color;

        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }

        updateView();
    }

    private void updateView() {
        if (selectedColor == null) {
            colorGridLayout.setAlpha(DISABLED_ALPHA);
        } else {
            colorGridLayout.setAlpha(1);
        }

        // All check marks are cleared first, and then the selection is looked up among the presets
        // ignoring case. A picker color that matches no preset, or null, leaves every swatch
        // unmarked.
        Integer selectedIndex = null;

        for (TextView colorView : colorViews) {
            colorView.setText(null);
        }

        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equalsIgnoreCase(selectedColor)) {
                selectedIndex = i;
                break;
            }
        }

        // The size check covers a grid that was cut short when a swatch drawable failed to load.
        if (selectedIndex != null && selectedIndex < colorViews.size()) {
            String checkMark = getContext().getString(R.string.fa_check);
            TextView selectedColorTextView = colorViews.get(selectedIndex);
            selectedColorTextView.setText(checkMark);
        }
    }

    @FunctionalInterface
    public interface OnColorSelectedListener {
        void onColorSelected(@Nullable String colorHex);
    }

    private class GroupColorPickerDialogListener implements ColorPickerDialogListener {
        @Override
        public void onColorSelected(int dialogId, @ColorInt int color) {
            // Picker results become a hex string through ColorHelper, so they take the same
            // setSelectedColor path as swatch taps.
            String rgbHex = ColorHelper.toRgbHex(color);
            setSelectedColor(rgbHex);
        }

        @Override
        public void onDialogDismissed(int dialogId) {
            // Ignore
        }
    }
}
