/*
 * Renders one selectable option row by inflating a layout that holds an IconTextView and a check
 * icon. The icon, title and description setters pass straight through to the IconTextView. The
 * checked state lives in the check icon's enabled flag. By default a tap on the row flips that
 * flag, but a caller that sets its own click listener replaces this toggle, because a view holds
 * only one click listener.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.widget.IconTextView;

public class GroupOptionView extends FrameLayout implements View.OnClickListener {

    /**
     * Icon size in whatever units ContextHelper.getDimension takes; it is converted once, in the
     * constructor.
     */
    private static final int ICON_SIZE = 32;

    private final IconTextView iconTextView;

    public GroupOptionView(Context context) {
        this(context, null);
    }

    public GroupOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_option_view, this);

        // Registers the built-in toggle; a later setOnClickListener call on this view replaces it.
        setOnClickListener(this);

        iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setIconSize(ContextHelper.getDimension(getContext(), ICON_SIZE));
    }

    public void setIconText(@StringRes int iconText) {
        iconTextView.setIconText(iconText);
    }

    public void setIconVisibility(int visibility) {
        iconTextView.setIconVisibility(visibility);
    }

    public void setTitleText(@StringRes int titleText) {
        iconTextView.setTitleText(titleText);
    }

    public void setTitleTypeface(Typeface typeface) {
        iconTextView.setTitleTypeface(typeface);
    }

    public void setDescriptionText(@StringRes int descriptionText) {
        iconTextView.setDescriptionText(descriptionText);
    }

    public void setDescriptionText(CharSequence descriptionText) {
        iconTextView.setDescriptionText(descriptionText);
    }

    /**
     * Writes the same enabled flag that onClick toggles, so a later tap flips from this state.
     */
    public void setChecked(boolean checked) {
        findViewById(R.id.check_icon_text_view).setEnabled(checked);
    }

    @Override
    public void onClick(View v) {
        // The check icon shows its checked state through the enabled flag
        final View checkIconTextView = findViewById(R.id.check_icon_text_view);
        checkIconTextView.setEnabled(!checkIconTextView.isEnabled());
    }
}
