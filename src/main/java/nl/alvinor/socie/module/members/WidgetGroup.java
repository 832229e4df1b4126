/*
 * Shows one group as a list row: a rounded avatar with placeholder letters, the group name and a
 * localized member count. All three come through GroupHelper from the AppendedGroup passed to
 * setGroup. The row is its own click listener and opens the group on tap, except district groups,
 * which open only when a MEMBERS module type is present. setGroup refreshes avatar, name and count
 * together, so it must be called again to show a changed group.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.GroupType;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WidgetGroup extends FrameLayout implements View.OnClickListener {
    private final WidgetAvatar avatarWidget;
    private final TextView nameText;
    private final TextView membersCountText;
    /**
     * Null until setGroup is called; a null group makes clicks do nothing and the count show zero.
     */
    private AppendedGroup group;

    public WidgetGroup(Context context) {
        this(context, null);
    }

    public WidgetGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_members_group, this);
        setOnClickListener(this);
        avatarWidget = findViewById(R.id.avatar_widget);
        nameText = findViewById(R.id.name_text);
        membersCountText = findViewById(R.id.members_count_text);
        avatarWidget.setBorderRadiusPercentage(1f / 6f);
    }

    @Override
    public void onClick(View v) {
        if (group != null) {
            if (group.type == GroupType.DISTRICT) {
                if (!ModuleHelper.hasModuleType("MEMBERS")) {
                    return;
                }
            }

            GroupHelper.openGroup(getContext(), group);
        }
    }

    /**
     * A null response is ignored, leaving the previously shown group in place.
     */
    public void setGroup(MembersModuleGroupResponse groupResponse) {
        if (groupResponse != null) {
            setGroup(groupResponse.appendedGroup);
        }
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;
        updateAvatar();
        updateName();
        updateMembersCount();
    }

    private void updateAvatar() {
        avatarWidget.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group, true);
        avatarWidget.setImageURI(avatarUrl);
    }

    private void updateName() {
        String name = GroupHelper.getName(getContext(), group);
        nameText.setText(name);
    }

    private void updateMembersCount() {
        // The singular string is used only for exactly one; 0 (also used when no group is set) and
        // 5 both go through the plural format, e.g. with "5" as its argument.
        int membersCount = group != null ? group.membershipCount : 0;
        if (membersCount == 1) {
            membersCountText.setText(R.string.common_member_single);
        } else {
            String membersCountFormatted = String.valueOf(membersCount);
            String format = getResources().getString(R.string.common_members_many, membersCountFormatted);
            membersCountText.setText(format);
        }
    }
}
