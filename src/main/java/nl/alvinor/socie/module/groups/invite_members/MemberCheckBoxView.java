/*
 * A list row that shows one member through WidgetMembership and lets the user tick it into or out
 * of a selection list shared with the hosting screen. A member who already belongs to the group or
 * already has a pending invite is shown faded, unclickable and without a check mark. setMember
 * stores the member and redraws. Each click toggles the member in the shared list, redraws, and
 * then asks the hosting invite fragment to refresh its own view.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersStatus;
import nl.alvinor.socie.module.members.WidgetMembership;

public class MemberCheckBoxView extends FrameLayout implements View.OnClickListener {

    /**
     * Alpha applied to every child view of a row that cannot be selected.
     */
    private static final float DISABLED_ALPHA = 0.5f;

    private MembersResponse member;
    private final GroupResponse group;
    /**
     * Owned by the hosting screen. Rows add and remove entries in place, so every row over the
     * same list sees the same selection.
     */
    private final List<MembersResponse> selectedMembers;
    private final WidgetMembership membershipView;

    public MemberCheckBoxView(@NonNull Context context) {
        // Passes a null group and a null selection; with a null group, isInvited returns false.
        this(context, null, null);
    }

    public MemberCheckBoxView(@NonNull Context context, GroupResponse group, List<MembersResponse> selectedMembers) {
        super(context);
        inflate(context, R.layout.member_check_box_view, this);
        setBackgroundColor(Color.WHITE);
        this.group = group;
        this.selectedMembers = selectedMembers;

        membershipView = findViewById(R.id.membership_view);
    }

    /**
     * Must be called before the row is drawn or clicked, since updateView and onClick read
     * member._id.
     */
    public void setMember(MembersResponse member) {
        this.member = member;
        updateView();
    }

    private void updateView() {
        TextView checkIconView = findViewById(R.id.check_icon_text_view);

        boolean invited = isInvited();

        // The row is selectable only when the group has no membership for this id and no pending
        // invite. Either one disables the row and removes its click listener.
        if (GroupHelper.getGroupMembership(group, member._id) == null && !invited) {
            setEnabled(true);
            setOnClickListener(this);

            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(1f);
            }

            checkIconView.setVisibility(VISIBLE);
        } else {
            setEnabled(false);
            setOnClickListener(null);

            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(DISABLED_ALPHA);
            }

            checkIconView.setVisibility(GONE);
        }

        // Priority order: an invite wins over membership, which wins over the member's own
        // subtitle. An empty subtitle gives no sub-label.
        String subLabel;

        if (invited) {
            subLabel = getContext().getString(R.string.groups_invited);
        } else if (GroupHelper.getGroupMembership(group, member._id) != null) {
            subLabel = getContext().getString(R.string.groups_already_member);
        } else {
            subLabel = !TextUtils.isEmpty(member.subtitle) ? member.subtitle : null;
        }

        // Checked rows get blue text and the check glyph; unchecked rows get primary text and no
        // glyph.
        int colorId = isChecked() ? R.color.txtBlue : R.color.txtPrimary;
        membershipView.setMembership(member.appendedMembership);
        membershipView.setSubLabelText(subLabel);
        membershipView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        checkIconView.setEnabled(isChecked());

        if (isChecked()) {
            checkIconView.setText(R.string.fa_check);
        } else {
            checkIconView.setText(null);
        }
    }

    /**
     * Matches by _id through the helper, not by object identity, so another object for the same
     * member still counts as checked.
     */
    private boolean isChecked() {
        return MembershipHelper.filterFirstMember(selectedMembers, member._id) != null;
    }

    /**
     * Only entries in group.nonMembers with status INVITED and the same _id count. Null entries
     * and a missing list are skipped.
     */
    private boolean isInvited() {
        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                if (nonMember != null && member._id.equals(nonMember._id) && nonMember.status == GroupNonMembersStatus.INVITED) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Removes the entry the helper finds for this id rather than this object, so the toggle
        // works even when the list holds another instance of the member.
        if (isChecked()) {
            selectedMembers.remove(MembershipHelper.filterFirstMember(selectedMembers, member._id));
        } else {
            selectedMembers.add(member);
        }

        // Redraws this row first, then notifies the host so its view follows the new selection.
        updateView();

        // FragmentManager.findFragment walks up from this view to the fragment that holds it. A
        // host of any other type than the two below is not notified.
        Fragment parentFragment = FragmentManager.findFragment(this);

        if (parentFragment instanceof InviteMembersSubFragment) {
            ((InviteMembersSubFragment) parentFragment).updateView();
        } else if (parentFragment instanceof InviteSelectedMembersFragment) {
            ((InviteSelectedMembersFragment) parentFragment).updateView();
        }
    }
}
