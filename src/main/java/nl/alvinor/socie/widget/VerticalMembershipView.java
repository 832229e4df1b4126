/*
 * Fills an inflated avatar and name label for one member. The data comes either from an
 * AppendedMembership, through MembershipHelper for the letters, avatar URL and full name, or from
 * a bare name string with no image. Both paths set the avatar to fully rounded first.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;

public class VerticalMembershipView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;

    public VerticalMembershipView(@NonNull final Context context) {
        this(context, null);
    }

    public VerticalMembershipView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(context, R.layout.vertical_membership_view, this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
    }

    public void setMembership(@NonNull final AppendedMembership membership) {
        // Rounding is requested on every bind. It uses half of the avatar's width, which is only
        // known after layout.
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    public void setMembershipName(@NonNull final String membershipName) {
        avatarView.setBorderRadiusRounded();
        // Clears any image loaded by an earlier setMembership call on the same view, so only
        // placeholder text can represent this name.
        avatarView.setImageURI((Uri) null);

        // An empty name leaves the previous placeholder text in place. Otherwise the placeholder
        // is the first character, so "Board" gives "B".
        if (!membershipName.isEmpty()) {
            avatarView.setPlaceholderText(membershipName.substring(0, 1));
        }

        nameTextView.setText(membershipName);
    }
}
