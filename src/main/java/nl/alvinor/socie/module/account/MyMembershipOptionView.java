/*
 * One option row: an icon glyph, a badge, a title, an optional secondary line and a chevron. The
 * child views are looked up once in the constructor and each setter changes a single child.
 * Setting icon text or an int secondary text also forces that view visible.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

public class MyMembershipOptionView extends FrameLayout {

    private final TextView iconTextView;
    private final ImageView badgeView;
    private final TextView titleTextView;
    private final TextView secondaryTextView;
    private final View chevronRightIcon;

    public MyMembershipOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.my_membership_option_widget, this);

        iconTextView = findViewById(R.id.icon_text_view);
        badgeView = findViewById(R.id.badge_view);
        titleTextView = findViewById(R.id.title_text_view);
        secondaryTextView = findViewById(R.id.secondary_text_view);
        chevronRightIcon = findViewById(R.id.chevron_right_icon);
    }

    public void setIconText(@StringRes int stringResourceId) {
        iconTextView.setText(stringResourceId);
        iconTextView.setVisibility(VISIBLE);
    }

    public void setIconTextColor(int color) {
        iconTextView.setTextColor(color);

        // mutate() stops the colour change from leaking to other views that share this drawable's
        // state. Only a GradientDrawable is recoloured; other drawable types keep their colour.
        Drawable drawable = badgeView.getDrawable().mutate();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(ColorHelper.getBadgeColor(getContext(), color));
        }
    }

    public void setTitleText(@StringRes int stringResourceId) {
        titleTextView.setText(stringResourceId);
    }

    public void setTitleText(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
    }

    /**
     * This overload always shows the line, even if the resource resolves to an empty string.
     */
    public void setSecondaryText(@StringRes int stringResourceId) {
        secondaryTextView.setText(stringResourceId);
        secondaryTextView.setVisibility(VISIBLE);
    }

    /**
     * Hides the line for null or empty text; for example, "" or null gives GONE and any other text
     * gives VISIBLE.
     */
    public void setSecondaryText(CharSequence text) {
        secondaryTextView.setText(text);

        if (TextUtils.isEmpty(text)) {
            secondaryTextView.setVisibility(GONE);
        } else {
            secondaryTextView.setVisibility(VISIBLE);
        }
    }

    public void hideChevron() {
        chevronRightIcon.setVisibility(GONE);
    }

    /**
     * Only toggles visibility; the badge colour comes from setIconTextColor.
     */
    public void setBadgeVisible(boolean visible) {
        if (visible) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }
}
