/*
 * Extends the membership row for a membership inside a group: the membership's title replaces the
 * default sub label when present, and an admin icon shows when the role is "admin", compared
 * case-insensitively.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.GroupMembershipResponse;

public class WidgetGroupMembership extends WidgetMembership {
    protected GroupMembershipResponse groupMembership;

    public WidgetGroupMembership(Context context) {
        this(context, null);
    }

    public WidgetGroupMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setGroupMembership(GroupMembershipResponse groupMembership) {
        // Must be assigned before setMembership, because that call runs the overridden
        // updateSubLabel, which reads groupMembership.title.
        this.groupMembership = groupMembership;
        setMembership(groupMembership.appendedMembership);
        updateAdmin();
    }

    @Override
    protected void updateSubLabel() {
        String subLabel = groupMembership.title;
        // An empty or null title falls back to the base behavior, which shows the hidden-profile
        // text or nothing.
        if (TextUtils.isEmpty(subLabel)) {
            super.updateSubLabel();
        } else {
            subLabelText.setVisibility(VISIBLE);
            subLabelText.setText(subLabel);
        }
    }

    private void updateAdmin() {
        View view = findViewById(R.id.admin_icon_view);

        boolean isAdmin = "admin".equalsIgnoreCase(groupMembership.role);
        if (isAdmin) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }
}
