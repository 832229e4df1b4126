/*
 * A tappable row that shows one group with a check icon and toggles that group's id in the shared
 * privacy object's visibility group list. Taps have no effect until both the privacy object and
 * the group are set, and setGroup redraws the row from the two. The list is changed in place, so
 * every holder of the same privacy object sees the change.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.module.members.WidgetGroup;

public class SelectGroupView extends FrameLayout implements View.OnClickListener {
    private final WidgetGroup groupView;
    private final View checkIconTextView;

    private AppendedGroup group;
    private CommunityEditableMembershipPrivacy membershipPrivacy;

    public SelectGroupView(Context context) {
        super(context);

        inflate(context, R.layout.select_group_view, this);
        setOnClickListener(this);

        groupView = findViewById(R.id.group_view);
        // The inner group widget is made non-clickable so taps reach this row's own listener
        // instead of any handler inside the group widget.
        groupView.setOnClickListener(null);
        groupView.setClickable(false);

        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    public void setMembershipPrivacy(CommunityEditableMembershipPrivacy membershipPrivacy) {
        this.membershipPrivacy = membershipPrivacy;
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;

        updateView();
    }

    private void updateView() {
        groupView.setGroup(group);

        checkIconTextView.setEnabled(isChecked());
    }

    /**
     * Returns false whenever the privacy object, its id list or the group is missing, so such rows
     * show as unchecked.
     */
    private boolean isChecked() {
        return membershipPrivacy != null &&
                membershipPrivacy.visibilityGroupIds != null &&
                group != null &&
                membershipPrivacy.visibilityGroupIds.contains(group._id);
    }

    @Override
    public void onClick(View view) {
        if (membershipPrivacy != null && group != null) {
            // A missing id list is created on the first tap, so the first selected group starts a
            // new list on the shared object.
            if (membershipPrivacy.visibilityGroupIds == null) {
                membershipPrivacy.visibilityGroupIds = new ArrayList<>();
            }

            // Tapping a checked group removes its id, and tapping an unchecked one adds it. An id
            // is added only when it is absent, so this view's taps never add a duplicate.
            if (isChecked()) {
                membershipPrivacy.visibilityGroupIds.remove(group._id);

            } else {
                membershipPrivacy.visibilityGroupIds.add(group._id);
            }

            updateView();
        }
    }
}
