/*
 * Shows one group as a row: the constructor inflates the layout once, and setGroup fills the
 * avatar, the name and the access-and-member-count line from the group it is given.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.widget.WidgetAvatar;

public class GroupView extends FrameLayout {

    /**
     * This two-argument constructor lets the view be declared in a layout file.
     */
    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_view, this);
    }

    public void setGroup(AppendedGroup group) {
        // Child views are looked up on every call, so setGroup can be called again to bind the
        // same row to another group.
        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusPercentage(1f / 6f);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), group));

        TextView groupNameTextView = findViewById(R.id.group_name_text_view);
        groupNameTextView.setText(GroupHelper.getName(getContext(), group));

        TextView canJoinMembershipCountTextView = findViewById(R.id.can_join_membership_count_text_view);
        // The text comes from GroupsViewHelper, which adds a lock or globe glyph only on newer
        // devices.
        canJoinMembershipCountTextView.setText(GroupsViewHelper.getCanJoinMembershipCountText(getContext(), group));
    }

}
