/*
 * A row for one outstanding group invite: it shows the invitee's avatar and name, opens their
 * membership on tap, and offers a remove button. The remove button opens a bottom sheet with a
 * single red remove option. Choosing that option sends a delete-invite request with this row's
 * group id and membership id. When the request succeeds, the row looks up the fragment that hosts
 * it and, if that is an OutstandingInvitesFragment, asks it to drop the membership from its list.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.widget.WidgetAvatar;

public class OutstandingInviteView extends FrameLayout implements View.OnClickListener {

    /**
     * Replaced by setMembership on every bind, so a recycled row acts on the membership it was
     * last bound to.
     */
    private AppendedMembership membership;
    /**
     * Fixed at construction; the one-argument constructor leaves it null.
     */
    private final String groupId;

    public OutstandingInviteView(@NonNull Context context) {
        this(context, null);
    }

    public OutstandingInviteView(@NonNull Context context, String groupId) {
        super(context);
        inflate(context, R.layout.outstanding_invite_view, this);

        setOnClickListener(this);

        this.groupId = groupId;

        Button removeButton = findViewById(R.id.remove_button);
        removeButton.setOnClickListener(view -> showDeleteInviteBottomSheet());
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    @Override
    public void onClick(View view) {
        MembershipHelper.openMembership(getContext(), membership);
    }

    private void showDeleteInviteBottomSheet() {
        final GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption option = new BottomSheetOption();
        option.setIcon(getContext().getString(R.string.fa_trash_alt));
        option.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtRed));
        option.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        option.setLabel(getContext().getString(R.string.common_remove));
        option.setLabelTextColor(ContextCompat.getColor(getContext(), R.color.txtRed));
        // The sheet closes first. With no membership bound there is nothing to delete, so no
        // request is sent.
        option.setOnClickListener(view -> {
            bottomSheet.dismiss();

            if (membership == null) {
                return;
            }

            new VolleyFeedLoader(new OnResponseListener(), getContext()).deleteGroupInvite(groupId, membership._id);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(option);

        bottomSheet.setTitle(R.string.groups_delete_invite_title);
        // The confirmation message embeds the invitee's full name.
        bottomSheet.setSubtitleText(getResources().getString(R.string.groups_delete_invite_message, MembershipHelper.getFullName(getContext(), membership)));
        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Only onResponse is overridden; failures go to the base listener.
     */
    private class OnResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            try {
                // FragmentManager.findFragment walks up from the view and throws
                // IllegalStateException when no fragment hosts it; the catch below treats that as
                // nothing to update.
                Fragment fragment = FragmentManager.findFragment(OutstandingInviteView.this);

                // Other hosts are ignored, since only OutstandingInvitesFragment keeps the list
                // this row belongs to.
                if (fragment instanceof OutstandingInvitesFragment && OutstandingInviteView.this.membership != null) {
                    ((OutstandingInvitesFragment) fragment).removeMembership(OutstandingInviteView.this.membership._id);
                }
            } catch (IllegalStateException e) {
                // View is not attached to a fragment; nothing to update
            }
        }
    }

}
