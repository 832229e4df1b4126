/*
 * Shows one pending group invite as a tappable row, and tapping the row itself opens the group.
 * Accepting posts a membership using the current user's membership id. Declining first asks for
 * confirmation in a bottom sheet and then deletes the invite. Each request finishes in a listener
 * that reloads the list when the host fragment is MyGroupsFragment, and sets the GROUPS module
 * type and the MY_GROUPS object id to update in DataController. setGroup has to run before any
 * tap, because every handler reads the group field.
 */
package nl.alvinor.socie.module.groups.my_groups;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.groups.GroupView;
import nl.alvinor.socie.util.UtilAnalytics;

public class GroupInviteView extends FrameLayout implements View.OnClickListener {

    // region FIELDS
    private AppendedGroup group;
    // endregion

    // region CONSTRUCTORS
    public GroupInviteView(Context context) {
        super(context);
        // Inflates the layout into this FrameLayout itself, so the accept_button, cancel_button
        // and group_view lookups below find their children here.
        inflate(context, R.layout.group_invite_view, this);
        setOnClickListener(this);
        findViewById(R.id.accept_button).setOnClickListener(v -> {
            Membership membership = DataController.getInstance().getMeMembership();
            // With no current membership the tap does nothing and no request is sent.
            if (membership != null) {
                // The group id is read from the field at tap time, not at construction, so a
                // recycled row acts on whichever group was bound last.
                new VolleyFeedLoader(new OnInviteAcceptedListener(), getContext())
                        .postGroupMembership(group._id, membership.get_id());
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            // The red is resolved once and applied to both the option's icon text and its label.
            int colorRed = ContextCompat.getColor(getContext(), R.color.txtRed);

            GenericBottomSheet dialog = new GenericBottomSheet(getContext());

            BottomSheetOption option = new BottomSheetOption();
            option.setIcon(getContext(), R.string.fa_user_times);
            option.setLabel(getContext(), R.string.groups_decline_invite);
            option.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            option.setIconTextColor(colorRed);
            option.setLabelTextColor(colorRed);
            // Dismisses the sheet before sending the delete request; the analytics event is logged
            // only when a membership exists and the request was sent.
            option.setOnClickListener(view -> {
                dialog.dismiss();
                Membership membership = DataController.getInstance().getMeMembership();
                if (membership != null) {
                    new VolleyFeedLoader(new OnInviteCancelledListener(), getContext())
                            .deleteGroupInvite(group._id, membership.get_id());
                    UtilAnalytics.logEvent(getContext(), "GROUP_INVITE_REFUSED");
                }
            });

            List<BottomSheetOption> options = new ArrayList<>();
            options.add(option);

            dialog.setTitle(R.string.groups_decline_invite_title);
            dialog.setSubtitleText(R.string.groups_decline_invite_message);
            dialog.setBottomSheetOptions(options);
            // The close button gets the common cancel text; only the single option above sends a
            // request.
            dialog.setCloseButtonText(getContext().getString(R.string.common_cancel));
            dialog.show();
        });
    }
    // endregion

    // region INITIALIZATION
    public void setGroup(AppendedGroup group) {
        // Stores the group for the click handlers and passes it to the embedded GroupView for
        // display.
        this.group = group;
        GroupView groupView = findViewById(R.id.group_view);
        groupView.setGroup(group);
    }
    // endregion

    // region EVENT LISTENERS
    @Override
    public void onClick(View v) {
        GroupHelper.openGroup(getContext(), group);
    }

    /**
     * Success handler for the accept request: shows a joined toast, then refreshes in the same way
     * as the decline handler.
     */
    private class OnInviteAcceptedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Show success toast.
            ToastHelper.showSocieToast(GroupInviteView.this.getContext(), R.string.common_joined_group, R.string.fa_check);

            // Reload groups.
            Fragment fragment = ViewHelper.getFragment(GroupInviteView.this);
            // Only a MyGroupsFragment host is reloaded directly; any other host relies on the
            // DataController values set below.
            if (fragment instanceof MyGroupsFragment) {
                MyGroupsFragment myGroupsFragment = (MyGroupsFragment) fragment;
                myGroupsFragment.loadMyGroups();
            }
            // MyGroupsFragment.onPrimaryNavigationFragmentChanged passes the MY_GROUPS object id
            // to removeObjectIdToUpdate and reloads when that returns true.
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }
    }

    /**
     * Success handler for the decline request; it shows no toast and only refreshes, in the same
     * order as the accept handler.
     */
    private class OnInviteCancelledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Reload groups.
            Fragment fragment = ViewHelper.getFragment(GroupInviteView.this);
            if (fragment instanceof MyGroupsFragment) {
                MyGroupsFragment myGroupsFragment = (MyGroupsFragment) fragment;
                myGroupsFragment.loadMyGroups();
            }
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }
    }
    // endregion

}
