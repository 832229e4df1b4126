/*
 * A checkable row that wraps a group view, used in the new-album form. The check state lives only
 * in the check icon's text: setChecked shows the check glyph on a filled background or clears the
 * text on a bordered one, and isChecked reports whether any text is present. Because the row
 * intercepts every touch, the inner group view never gets taps and a click on the row toggles the
 * state through its own listener.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.module.members.WidgetGroup;

public final class NewAlbumGroupWidget extends FrameLayout {

    private final WidgetGroup groupWidget;
    private final TextView checkIcon;
    private AppendedGroup group;

    public NewAlbumGroupWidget(Context context) {
        this(context, (AttributeSet) null);
    }

    public NewAlbumGroupWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.select_group_view, this);
        groupWidget = findViewById(R.id.group_view);
        // The inner group view's click handling is switched off so that it never reacts to the
        // row's taps.
        groupWidget.setOnClickListener(null);
        groupWidget.setClickable(false);
        checkIcon = findViewById(R.id.check_icon_text_view);
    }

    /**
     * Only this constructor sets the group and the toggle listener; rows made with the other
     * constructors have a null group and do not toggle on click.
     */
    public NewAlbumGroupWidget(Context context, AppendedGroup group) {
        this(context);
        this.group = group;

        groupWidget.setGroup(group);

        setOnClickListener(new ThisClickListener());
    }

    public AppendedGroup getGroup() {
        return group;
    }

    /**
     * A row with any text in the check icon counts as checked, so the starting state comes from
     * the layout text until setChecked is called.
     */
    public boolean isChecked() {
        return checkIcon.getText().length() > 0;
    }

    public void setChecked(boolean checked) {
        if (checked) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_blue_radius12);
            checkIcon.setBackground(drawable);
            checkIcon.setText(getContext().getString(R.string.fa_check));
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_border_image_view_radius12);
            checkIcon.setBackground(drawable);
            checkIcon.setText(null);
        }
    }

    /**
     * Returning true sends every touch event to this frame's own onTouchEvent, so no child
     * receives it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private class ThisClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            setChecked(!isChecked());
        }
    }
}
