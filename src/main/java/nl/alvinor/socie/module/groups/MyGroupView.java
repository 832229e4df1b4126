/*
 * Clickable card for one of the user's groups. The group's avatar image fills the background under
 * a partly transparent tint of the group color, with the avatar, name and member count on top.
 * setGroup stores the group and redraws the card, and a click opens the group that was set last.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MyGroupView extends FrameLayout implements View.OnClickListener {

    private AppendedGroup group;

    public MyGroupView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.my_group_view, this);

        // The whole card is the click target, handled by onClick in this class.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        GroupHelper.openGroup(getContext(), group);
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;

        updateView();
    }

    private void updateView() {
        // Before setGroup, or after it is given null, the inflated layout is left unchanged.
        if (group == null) {
            return;
        }

        String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group);
        int groupColor = ColorHelper.applyAlpha(GroupHelper.getColor(getContext(), group), 222); // 0.87 alpha

        ColorDrawable colorDrawable = new ColorDrawable(groupColor);
        SimpleDraweeView backgroundImageView = findViewById(R.id.background_image_view);
        backgroundImageView.setImageURI(avatarUrl);
        // View.setForeground exists only from API 23, so older devices show the background image
        // without the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            backgroundImageView.setForeground(colorDrawable);
        }

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        // The same URL feeds both the background image and the avatar.
        avatarView.setImageURI(avatarUrl);

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(GroupHelper.getName(getContext(), group));

        String membershipCountText;
        // Same wording rule as in GroupsViewHelper: the singular text only for exactly 1 member.
        if (group.membershipCount == 1) {
            membershipCountText = getContext().getString(R.string.common_member_single);
        } else {
            membershipCountText = getContext().getString(R.string.common_members_many, String.valueOf(group.membershipCount));
        }
        TextView membershipCountTextView = findViewById(R.id.membership_count_text_view);
        membershipCountTextView.setText(membershipCountText);
    }

}
