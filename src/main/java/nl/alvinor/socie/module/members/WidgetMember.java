/*
 * Membership row for a member list entry, adding the member's subtitle as a fallback sub label.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import nl.alvinor.socie.model.MembersResponse;

public class WidgetMember extends WidgetMembership {
    private MembersResponse member;

    public WidgetMember(Context context) {
        this(context, null);
    }

    public WidgetMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setMember(MembersResponse member) {
        // Set first: setMembership triggers updateSubLabel, which reads this.member.
        this.member = member;
        setMembership(member.appendedMembership);
    }

    @Override
    protected void updateSubLabel() {
        super.updateSubLabel();

        // The base leaves the label empty only for a visible membership, so the subtitle never
        // replaces the hidden-profile notice.
        if (TextUtils.isEmpty(subLabelText.getText())) {
            String subLabel = this.member.subtitle;
            if (!TextUtils.isEmpty(subLabel)) {
                subLabelText.setVisibility(VISIBLE);
                subLabelText.setText(subLabel);
            }
        }
    }
}
