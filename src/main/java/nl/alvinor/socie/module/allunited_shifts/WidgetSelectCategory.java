/*
 * Shows a pop-up category picker for the shifts module: a fading backdrop behind a dialog that
 * unfolds downward, holding the module's icon and name and three options for all, my and open
 * shifts. The caller must call updateContents first, which stores the module and a shared
 * ShiftsCategory.Wrapper, wires the click handlers and draws the header and checkmarks; show() and
 * hide() depend on that wrapper being set. Picking an option writes the choice into the wrapper
 * and closes the picker. Every close, including a tap on the backdrop, reports the wrapper's
 * current value to the registered listener before the closing animation runs.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.widget.OptionWidget;

public class WidgetSelectCategory extends FrameLayout {

    /**
     * Length in milliseconds of both the backdrop fade and the dialog scale animation, for showing
     * and hiding alike.
     */
    private final static int ANIMATION_DURATION = 200;

    private OnCategorySelectListener onCategorySelectListener;
    /**
     * Mutable holder passed in by the caller; option taps overwrite its value, so anyone else
     * holding the same wrapper sees the new category as well.
     */
    private ShiftsCategory.Wrapper selectedCategory;
    private Module module;

    private View backgroundPopup;
    private View dialogContainer;

    private TextView moduleIcon;
    private TextView moduleTitle;
    private OptionWidget allShiftsOptionWidget;
    private OptionWidget myShiftsOptionWidget;
    private OptionWidget openShiftsOptionWidget;

    public WidgetSelectCategory(@NonNull Context context) {
        this(context, null);
    }

    public WidgetSelectCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout with this view as parent, so the findViewById calls below search the
        // inflated children.
        inflate(context, R.layout.widget_select_category, this);

        backgroundPopup = findViewById(R.id.background_popup);
        dialogContainer = findViewById(R.id.dialog_container);

        moduleIcon = findViewById(R.id.module_icon);
        moduleTitle = findViewById(R.id.module_title);
        allShiftsOptionWidget = findViewById(R.id.all_shifts_option_widget);
        myShiftsOptionWidget = findViewById(R.id.my_shifts_option_widget);
        openShiftsOptionWidget = findViewById(R.id.open_shifts_option_widget);

        allShiftsOptionWidget.setText(getContext().getString(R.string.allunited_shifts_all));
        myShiftsOptionWidget.setText(getContext().getString(R.string.allunited_shifts_my));
        openShiftsOptionWidget.setText(getContext().getString(R.string.allunited_shifts_open));
    }

    /**
     * Must run before show(), hide() or any option tap, since those read selectedCategory. Calling
     * it again replaces the click listeners and redraws the header and checks for the new module
     * and wrapper.
     */
    public void updateContents(Module module, ShiftsCategory.Wrapper selectedCategory) {
        this.module = module;
        this.selectedCategory = selectedCategory;

        setupClickListeners();
        updateModuleInfo();
        updateButtons();
    }

    public void setOnCategorySelectListener(OnCategorySelectListener onCategorySelectListener) {
        this.onCategorySelectListener = onCategorySelectListener;
    }

    /**
     * Re-reads the wrapper before appearing, so the checkmark matches any change made to it since
     * updateContents.
     */
    public void show() {
        updateButtons();

        setVisibility(VISIBLE);

        // The backdrop starts fully transparent and fades in. The listener is cleared so the end
        // callback left by hide(), which sets this view GONE, does not fire when this fade-in
        // finishes.
        backgroundPopup.setAlpha(0f);
        backgroundPopup.animate()
                .alpha(1f)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);

        // Scales only vertically, from 0 to full height, around the top-left corner, so the dialog
        // unfolds downward from its top edge; fill-after keeps the full-size state once the
        // animation stops.
        Animation animation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setFillAfter(true);
        animation.setDuration(ANIMATION_DURATION);
        dialogContainer.startAnimation(animation);

        moduleTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Reports before animating, so the listener receives the category while the picker is still
     * fading out; a backdrop tap reports the unchanged category. If updateContents was never
     * called, selectedCategory is null and this throws a NullPointerException.
     */
    public void hide() {
        if (onCategorySelectListener != null) {
            onCategorySelectListener.onCategorySelect(selectedCategory.value);
        }

        // The view stays VISIBLE until the backdrop fade-out ends, and only then becomes GONE
        // through this listener.
        backgroundPopup.animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                    }
                });

        // Mirror of the show animation: the height goes from full to 0 toward the top edge, and
        // fill-after keeps the dialog collapsed until the next show().
        Animation animation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setFillAfter(true);
        animation.setDuration(ANIMATION_DURATION);
        dialogContainer.startAnimation(animation);
    }

    /**
     * Each option first writes its category into the shared wrapper and then calls hide(), so the
     * listener receives the newly chosen value.
     */
    private void setupClickListeners() {
        allShiftsOptionWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCategory.value = ShiftsCategory.ALL;
                hide();
            }
        });

        myShiftsOptionWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCategory.value = ShiftsCategory.MY;
                hide();
            }
        });

        openShiftsOptionWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCategory.value = ShiftsCategory.OPEN;
                hide();
            }
        });

        // Tapping outside the dialog closes it without changing the selection.
        backgroundPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * With no module, the header keeps whatever it showed before. An empty icon or name likewise
     * leaves the previous icon or title in place.
     */
    private void updateModuleInfo() {
        if (module == null) {
            return;
        }

        String icon = module.getIconFa();
        if (!TextUtils.isEmpty(icon)) {
            FontAwesomeHelper.getInstance(getContext()).setIconFa(moduleIcon, icon);
        }

        String name = module.getName();
        if (!TextUtils.isEmpty(name)) {
            moduleTitle.setText(name);
        }

        // Color
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        // The icon glyph uses the primary color, and its background gets the same color at an
        // alpha of 30, giving a faint tint behind it.
        moduleIcon.setTextColor(primaryColor);

        final int alpha = 30;
        int backgroundColor = ColorHelper.applyAlpha(primaryColor, alpha);
        // mutate() gives this view its own drawable state, so recoloring does not change other
        // views that share the same background resource. Only the StateListDrawable's currently
        // shown state is recolored, and only when it is a GradientDrawable; any other background
        // is left as it is.
        Drawable background = moduleIcon.getBackground().mutate();
        if (background instanceof StateListDrawable) {
            Drawable current = ((StateListDrawable) background).getCurrent();
            if (current instanceof GradientDrawable) {
                ((GradientDrawable) current).setColor(backgroundColor);
                moduleIcon.setBackground(background);
            }
        }
    }

    /**
     * Clears all three checks, then checks the one matching the wrapper, so ALL, MY and OPEN each
     * leave exactly one option checked. A null value makes the enum switch throw.
     */
    private void updateButtons() {

        allShiftsOptionWidget.setChecked(false);
        myShiftsOptionWidget.setChecked(false);
        openShiftsOptionWidget.setChecked(false);

        switch (selectedCategory.value) {
            case ALL:
                allShiftsOptionWidget.setChecked(true);
                return;

            case MY:
                myShiftsOptionWidget.setChecked(true);
                return;

            case OPEN:
                openShiftsOptionWidget.setChecked(true);
                return;
        }
    }

    /**
     * Receives the category each time the picker closes, whether through an option or the
     * backdrop.
     */
    public interface OnCategorySelectListener {
        void onCategorySelect(ShiftsCategory category);
    }

}
