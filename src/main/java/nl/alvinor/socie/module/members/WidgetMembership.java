/*
 * Base row for one membership: an avatar, the full name and a sub label, refreshed by
 * setMembership in avatar, name, sub label order. Subclasses override updateSubLabel and read the
 * protected subLabelText and membership to add their own text. A click opens the profile only when
 * the membership is set and visible; otherwise a toast says the profile is hidden.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WidgetMembership extends FrameLayout implements View.OnClickListener {
    private final WidgetAvatar avatarWidget;
    private final TextView nameText;
    protected final TextView subLabelText;
    /**
     * Null until setMembership is called; null is treated the same as a hidden membership.
     */
    protected AppendedMembership membership;

    public WidgetMembership(Context context) {
        this(context, null);
    }

    public WidgetMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_membership, this);
        avatarWidget = findViewById(R.id.avatar_widget);
        nameText = findViewById(R.id.name_text);
        subLabelText = findViewById(R.id.sub_label_text);
        avatarWidget.setBorderRadiusRounded();
    }

    public AppendedMembership getMembership() {
        return membership;
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateAvatar();
        updateName();
        updateSubLabel();
    }

    public void setTextColor(@ColorInt int color) {
        nameText.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        nameText.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        if (membership != null && membership.isVisible) {
            MembershipHelper.openMembership(getContext(), membership);
            Util.hideKeyboard(this);
        } else {
            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.members_profile_hidden));
        }
    }

    private void updateAvatar() {
        // Clears any earlier image and sets "?" first, so reusing the row for a null membership
        // does not leave the previous avatar behind.
        avatarWidget.removeImage();
        avatarWidget.setPlaceholderText("?");

        if (membership != null) {
            avatarWidget.setPlaceholderText(membership.avatarLetters);
            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
            avatarWidget.setImageURI(avatarUrl);
        }
    }

    private void updateName() {
        nameText.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    /**
     * Resets to hidden and empty before deciding, so a row reused for a visible membership drops
     * an earlier hidden-profile notice; subclasses that call this first can then test the text for
     * emptiness.
     */
    protected void updateSubLabel() {
        subLabelText.setVisibility(GONE);
        subLabelText.setText(null);
        if (membership == null || !membership.isVisible) {
            subLabelText.setVisibility(VISIBLE);
            subLabelText.setText(R.string.members_profile_hidden);
        }
    }

    public void setFrescoRoundedAvatars() {
        // Posted so getWidth returns the laid-out width rather than 0 when called during setup;
        // the radius is half of this row's width.
        post(() -> avatarWidget.setRoundedCornerRadius(getWidth() * 0.5f));
    }

    /**
     * Lets callers set the sub label directly; empty or null text hides the view so it takes no
     * space.
     */
    public void setSubLabelText(CharSequence text) {
        subLabelText.setText(text);
        if (TextUtils.isEmpty(text)) {
            subLabelText.setVisibility(GONE);
        } else {
            subLabelText.setVisibility(VISIBLE);
        }
    }
}
