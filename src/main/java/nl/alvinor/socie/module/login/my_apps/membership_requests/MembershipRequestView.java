/*
 * Shows one of the user's requests to join a community as a list row and lets the user withdraw
 * it. setInviteRequest stores the request and fills the avatar, name and status from it. The
 * cancel button opens a bottom-sheet confirmation built from that stored request. Choosing the
 * option sends a delete through VolleyFeedLoader, and the listener then asks the enclosing
 * MembershipRequestsFragment to reload, whether the delete succeeded or failed.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.invites.CommunityInviteRequestState;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MembershipRequestView extends FrameLayout {

    /**
     * Set by setInviteRequest and read later by showDeleteDialog, so the dialog and the delete
     * call act on the request last bound to this row, which matters when the adapter rebinds a
     * recycled view.
     */
    private InviteRequestResponse inviteRequest;

    private final WidgetAvatar avatarView;
    private final TextView communityNameTextView;
    private final TextView statusTextView;
    private final View cancelButton;

    public MembershipRequestView(Context context) {
        this(context, null);
    }

    public MembershipRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.membership_request_view, this);

        avatarView = findViewById(R.id.avatar_view);
        communityNameTextView = findViewById(R.id.community_name_text_view);
        statusTextView = findViewById(R.id.status_text_view);
        cancelButton = findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(view -> showDeleteDialog());
    }

    public void setInviteRequest(InviteRequestResponse inviteRequest) {
        this.inviteRequest = inviteRequest;

        // The request is stored before this check, so a null request or one without a community
        // leaves the old avatar, name and status on screen while the cancel button does nothing.
        if (inviteRequest == null || inviteRequest.community == null) {
            return;
        }

        // Without customization the avatar call is skipped and the avatar is left as it was.
        if (inviteRequest.customization != null) {
            AvatarHelper.setCommunity(avatarView, inviteRequest.community._id, inviteRequest.customization.images, inviteRequest.customization.colors);
        }
        communityNameTextView.setText(inviteRequest.community.name);
        // Only a rejected request shows the red denied label and hides the cancel button; any
        // other state does the opposite. Both branches set both views because rows are reused.
        if (inviteRequest.status == CommunityInviteRequestState.REJECTED) {
            statusTextView.setText(R.string.user_invite_request_denied);
            statusTextView.setTextColor(getResources().getColor(R.color.txtRed));
            statusTextView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
        else {
            statusTextView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {
        if (inviteRequest == null || inviteRequest.community == null) {
            return;
        }

        // Read once and used for both the icon and the label colour of the remove option.
        final int COLOR_RED = getResources().getColor(R.color.txtRed);

        final GenericBottomSheet dialog = new GenericBottomSheet(getContext());

        dialog.setTitle(getResources().getString(R.string.user_invite_cancel_request_confirm, inviteRequest.community.name));
        dialog.setSubtitleText(null);

        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(getContext(), R.string.fa_thrash_alt);
        removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeOption.setIconTextColor(COLOR_RED);
        removeOption.setLabel(getContext(), R.string.groups_cancel_request);
        removeOption.setLabelTextColor(COLOR_RED);
        // The sheet is dismissed before the request is sent, and the request is addressed by the
        // community id of the stored request.
        removeOption.setOnClickListener(view -> {
            dialog.dismiss();

            (new VolleyFeedLoader(new OnInviteRequestDeletedListener(), getContext())).deleteMeInviteRequest(inviteRequest.community._id);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeOption);

        dialog.setBottomSheetOptions(options);
        dialog.show();
    }

    /**
     * Reloads the whole list after a delete instead of removing the row locally; this only happens
     * when the view sits inside a MembershipRequestsFragment, otherwise the result is ignored.
     */
    private class OnInviteRequestDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void result) {
            Fragment fragment = ViewHelper.getFragment(MembershipRequestView.this);
            if (fragment instanceof MembershipRequestsFragment) {
                ((MembershipRequestsFragment) fragment).loadInviteRequests();
            }
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            // The base class handles the error first; onResponse(null) then reuses the reload
            // path, which ignores its argument.
            super.onRequestFailed(responseCode, errorMessage);

            // Reload the list on failure as well.
            onResponse(null);
        }
    }
}
