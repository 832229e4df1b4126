/*
 * Renders one member row on the group-management members screen and turns a tap on it into an
 * action sheet for that member. Tapping your own row opens your profile; any other row gets a
 * sheet that offers the profile, an admin change, and sometimes removal. Each admin change or
 * removal first opens a one-option confirmation sheet. Only after that does it send a request
 * through VolleyFeedLoader. On success, the listener asks the hosting ManageGroupMembersFragment
 * to reload the group and passes the group id to DataController.setObjectIdToUpdate.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.members.WidgetGroupMembership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ManageGroupMemberView extends WidgetGroupMembership implements View.OnClickListener {
    /**
     * Must be set before the first tap, because onClick reads group.feed_id to decide whether the
     * remove-member option is offered; the adapter sets it when it creates the view.
     */
    private GroupResponse group;

    public ManageGroupMemberView(@NonNull Context context) {
        super(context);

        // The whole row is the click target, so a tap anywhere on it runs onClick below.
        setOnClickListener(this);
    }

    public void setGroup(GroupResponse group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared ignoring case, so "AB12" matches "ab12" and your own row opens your
        // profile without a sheet; if either membership or either id is null, the tap falls
        // through to the full sheet.
        Membership me = DataController.getInstance().getMeMembership();
        if (me != null && me.get_id() != null && membership != null && me.get_id().equalsIgnoreCase(membership._id)) {
            MembershipHelper.openMembership(getContext(), membership);
            return;
        }

        // Resolved once and shared by the remove-admin confirmation and both remove-member
        // options, so all destructive entries use the same red.
        int color = ContextCompat.getColor(getContext(), R.color.txtRed);

        // Computed once per tap and inserted into each confirmation title through a format
        // argument.
        String name = MembershipHelper.getFullName(getContext(), membership);

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption option1 = new BottomSheetOption();
        option1.setIcon(getContext(),R.string.fa_user_circle);
        option1.setLabel(getContext(), R.string.common_view_profile);
        // The sheet is dismissed before the profile opens, so it is not left showing behind the
        // profile screen.
        option1.setOnClickListener(v2 -> {
            bottomSheet.dismiss();

            MembershipHelper.openMembership(getContext(), membership);
        });

        BottomSheetOption option2 = new BottomSheetOption();
        option2.setIcon(getContext(),R.string.fa_crown);
        option2.setLabel(getContext(), R.string.groups_make_admin);
        // Choosing make-admin does not act at once; it opens a second sheet whose single option
        // serves as the confirmation.
        option2.setOnClickListener(view -> {
            bottomSheet.dismiss();

            GenericBottomSheet bottomSheet2 = new GenericBottomSheet(getContext());

            BottomSheetOption option3 = new BottomSheetOption();
            option3.setIcon(getContext(),R.string.fa_crown);
            option3.setLabel(getContext(), R.string.groups_make_admin);
            option3.setOnClickListener(view2 -> {
                bottomSheet2.dismiss();

                // The membership field is read when the confirmation is tapped, not when the sheet
                // was built, so it is checked again here; the request uses
                // groupMembership.group_id for the group and membership._id for the member.
                if (membership != null) {
                    new VolleyFeedLoader(new OnChangedAdminListener(), getContext()).postAddAdmin(groupMembership.group_id, membership._id);
                    UtilAnalytics.logEvent(getContext(), "GROUP_ADDED_ADMIN");
                }
            });

            List<BottomSheetOption> options3 = new ArrayList<>();
            options3.add(option3);

            bottomSheet2.setTitle(getContext().getString(R.string.groups_add_admin_title, name));
            bottomSheet2.setBottomSheetOptions(options3);
            bottomSheet2.show();
        });

        BottomSheetOption option3 = new BottomSheetOption();
        option3.setIcon(getContext(),R.string.fa_times);
        option3.setLabel(getContext(), R.string.groups_remove_admin);
        // Remove-admin follows the same two-step pattern, but the confirmation option is styled
        // red.
        option3.setOnClickListener(view -> {
            bottomSheet.dismiss();

            GenericBottomSheet bottomSheet2 = new GenericBottomSheet(getContext());

            BottomSheetOption option4 = new BottomSheetOption();
            option4.setIcon(getContext(),R.string.fa_times);
            option4.setLabel(getContext(), R.string.groups_remove_admin);
            option4.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            option4.setIconTextColor(color);
            option4.setLabelTextColor(color);
            option4.setOnClickListener(view2 -> {
                bottomSheet2.dismiss();

                if (membership != null) {
                    new VolleyFeedLoader(new OnChangedAdminListener(), getContext()).deleteAdmin(groupMembership.group_id, membership._id);
                    UtilAnalytics.logEvent(getContext(), "GROUP_REMOVED_ADMIN");
                }
            });

            List<BottomSheetOption> options4 = new ArrayList<>();
            options4.add(option4);

            bottomSheet2.setTitle(getContext().getString(R.string.groups_remove_admin_title, name));
            bottomSheet2.setBottomSheetOptions(options4);
            bottomSheet2.show();
        });

        BottomSheetOption option4 = new BottomSheetOption();
        option4.setIcon(getContext(),R.string.fa_user_times);
        option4.setLabel(getContext(), R.string.groups_remove_member);
        option4.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        option4.setIconTextColor(color);
        option4.setLabelTextColor(color);
        // Remove-member also asks for confirmation; its success handler is
        // OnRemovedMemberListener, which shows a toast in addition to reloading.
        option4.setOnClickListener(view -> {
            bottomSheet.dismiss();

            GenericBottomSheet bottomSheet2 = new GenericBottomSheet(getContext());

            BottomSheetOption option5 = new BottomSheetOption();
            option5.setIcon(getContext(),R.string.fa_user_times);
            option5.setLabel(getContext(), R.string.groups_remove_member);
            option5.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            option5.setIconTextColor(color);
            option5.setLabelTextColor(color);
            option5.setOnClickListener(view2 -> {
                bottomSheet2.dismiss();

                if (membership != null) {
                    new VolleyFeedLoader(new OnRemovedMemberListener(), getContext()).deleteGroupMembership(groupMembership.group_id, membership._id);
                    UtilAnalytics.logEvent(getContext(), "GROUP_REMOVED_MEMBER");
                }
            });

            List<BottomSheetOption> options5 = new ArrayList<>();
            options5.add(option5);

            bottomSheet2.setTitle(getContext().getString(R.string.groups_remove_member_title, name));
            bottomSheet2.setBottomSheetOptions(options5);
            bottomSheet2.show();
        });

        // View profile always comes first. Example: an admin member in a group with an empty
        // feed_id gets [view profile, remove admin, remove member].
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(option1);

        // The role check ignores case, so "Admin" also counts; exactly one of make-admin and
        // remove-admin is ever offered.
        if ("admin".equalsIgnoreCase(groupMembership.role)) {
            options.add(option3);

        } else {
            options.add(option2);
        }

        // Removal is offered only when feed_id is null or empty; with a non-empty feed_id the
        // sheet has just two options.
        if (TextUtils.isEmpty(group.feed_id)) {
            options.add(option4);
        }

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Only acts when the view sits inside a ManageGroupMembersFragment; in any other host the
     * reload is skipped, while the listeners still call setObjectIdToUpdate.
     */
    private void reloadGroup() {
        Fragment fragment = ViewHelper.getFragment(this);
        if (fragment instanceof ManageGroupMembersFragment) {
            ((ManageGroupMembersFragment) fragment).loadGroup();
        }
    }

    /**
     * Shared by add-admin and remove-admin, so both refresh the list the same way after the server
     * accepts the change.
     */
    private class OnChangedAdminListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void jsonObject) {
            reloadGroup();
            // loadGroup only starts an asynchronous fetch, so this runs before the refreshed list
            // arrives.
            DataController.getInstance().setObjectIdToUpdate(groupMembership.group_id);
        }
    }

    private class OnRemovedMemberListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void jsonObject) {
            // The only success feedback among the three actions; the admin changes show no toast.
            ToastHelper.showSocieToast(getContext(), R.string.common_removed, R.string.fa_check);
            reloadGroup();
            DataController.getInstance().setObjectIdToUpdate(groupMembership.group_id);
        }
    }
}
