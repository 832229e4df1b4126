/*
 * A small card that shows one family member's avatar and first name and opens that membership when
 * tapped. setMembership stores the membership and refreshes the avatar and the name. The click
 * listener is attached in the constructor but does nothing until a membership has been set.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WidgetFamilyMember extends FrameLayout {

    private final WidgetAvatar avatarWidget;
    private final TextView nameText;
    /**
     * Null until setMembership is called. updateAvatar and updateName read it without checking, so
     * they are only called from setMembership, after the assignment.
     */
    private AppendedMembership membership;

    public WidgetFamilyMember(@NonNull Context context) {
        this(context, null);
    }

    public WidgetFamilyMember(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_family_member, this);

        this.avatarWidget = findViewById(R.id.avatar_widget);
        this.nameText = findViewById(R.id.name_text);

        this.avatarWidget.setBorderRadiusRounded();

        this.setupClickListener();
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        this.updateAvatar();
        this.updateName();
    }

    /** Add onClickListener to this widget. */
    private void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (membership != null) {
                    MembershipHelper.openMembership(getContext(), membership);
                }
            }
        });
    }

    /**
     * The placeholder letters are set before the image. The image URL comes from MembershipHelper
     * rather than straight from the membership fields.
     */
    private void updateAvatar() {
        this.avatarWidget.setPlaceholderText(membership.avatarLetters);
        String avatarUrl = MembershipHelper.getAvatarUrl(this.getContext(), membership);
        this.avatarWidget.setImageURI(avatarUrl);
    }

    /**
     * Only the first name is shown, not the full name.
     */
    private void updateName() {
        this.nameText.setText(membership.firstName);
    }
}
