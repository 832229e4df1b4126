/*
 * Builds a bottom sheet with a single red option that lets the current user leave a group. Tapping
 * it closes the sheet, and when the user's own membership is known, asks VolleyFeedLoader to
 * delete that membership from the group, with results going to the given listener. The subtitle
 * warns about the outcome: archiving when the group has exactly one membership, or losing its only
 * admin when the current user is the sole admin. In any other case no subtitle is set.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;

public class LastMemberLeaveGroupDialog extends GenericBottomSheet {

    public LastMemberLeaveGroupDialog(Context context, GroupResponse group, VolleyFeedLoader.VolleyFeedListener<Void> listener) {
        super(context);

        int txtColorRed = ContextCompat.getColor(getContext(), R.color.txtRed);

        BottomSheetOption leaveGroupOption = new BottomSheetOption();
        leaveGroupOption.setIcon(getContext(), R.string.fa_sign_out);
        leaveGroupOption.setLabel(getContext(), R.string.common_group_leave);
        leaveGroupOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        leaveGroupOption.setIconTextColor(txtColorRed);
        leaveGroupOption.setLabelTextColor(txtColorRed);
        leaveGroupOption.setOnClickListener(view -> {
            // The sheet is dismissed before the request is made, so it closes even when no request
            // is sent.
            dismiss();
            Membership myMembership = DataController.getInstance().getMeMembership();
            if (myMembership != null) {
                VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                loader.deleteGroupMembership(group._id, myMembership.get_id());
            }
        });
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(leaveGroupOption);

        setTitle(R.string.groups_leave_title);
        setBottomSheetOptions(options);

        // The single-membership case is checked first, so a sole member who is also the sole admin
        // sees the archive message.
        if (group.groupMemberships.length == 1) {
            setSubtitleText(R.string.groups_leave_message_archived);
        } else if (GroupHelper.isCurrentUserAdmin(group) && GroupHelper.getAdminCount(group) == 1) {
            setSubtitleText(R.string.groups_leave_message_admin);
        }

        // View text alignment constants exist only from API level 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }
}
