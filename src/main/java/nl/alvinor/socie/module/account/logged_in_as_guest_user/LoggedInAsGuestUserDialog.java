/*
 * Offers a user who is signed in as a guest three choices in a bottom sheet: sign in as a member,
 * continue as a guest, or remove the guest membership. The community and the list of own
 * memberships are read from DataController once, at construction, and kept in final fields, so
 * both click handlers act on that snapshot. With exactly one membership, the sign-in button names
 * that member and opens its community directly. Otherwise it shows a generic label and hands off
 * to the app switcher sheet.
 */
package nl.alvinor.socie.module.account.logged_in_as_guest_user;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MembershipsViewHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.account.UserAppsSwitcherBottomSheet;

public class LoggedInAsGuestUserDialog extends BottomSheetDialog {

    private final Community community;
    private final List<Membership> meMemberships;

    public LoggedInAsGuestUserDialog(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.logged_in_as_guest_user_dialog);

        community = DataController.getInstance().getCommunity();
        meMemberships = DataController.getInstance().getMeMemberships();

        // The label depends on the membership count. One entry gives a personal text built from
        // the name of that entry's appended membership. A null list, zero entries or several
        // entries fall back to the generic member label.
        String signInText;
        if (meMemberships != null && meMemberships.size() == 1) {
            String userName = MembershipHelper.getFullName(getContext(), meMemberships.get(0).appendedMembership);
            signInText = getContext().getString(R.string.user_memberships_sign_in_as, userName);
        } else {
            signInText = getContext().getString(R.string.user_memberships_sign_in_as_member);
        }

        Button signInAsUserButton = findViewById(R.id.sign_in_as_user_button);
        signInAsUserButton.setText(signInText);
        signInAsUserButton.setOnClickListener(view -> onSignInAsUserClick());

        View continueAsGuestButton = findViewById(R.id.continue_as_guest_button);
        continueAsGuestButton.setOnClickListener(view -> dismiss());

        View removeGuestUserButton = findViewById(R.id.remove_guest_user_button);
        removeGuestUserButton.setOnClickListener(view -> onRemoveGuestUserClick());
    }

    /**
     * Does nothing when either snapshot field was null at construction. With one membership, its
     * community is started by id. Any other count, zero included, dismisses this sheet first and
     * then shows the switcher, so the two sheets are not open together.
     */
    private void onSignInAsUserClick() {
        if (community == null || meMemberships == null) {
            return;
        }

        if (meMemberships.size() == 1) {
            CommunityHelper.startCommunity(getContext(), meMemberships.get(0).get_id());
        } else {
            dismiss();

            UserAppsSwitcherBottomSheet selector = new UserAppsSwitcherBottomSheet(getContext());
            selector.show();
        }
    }

    /**
     * Unlike the sign-in path, this reads the current membership fresh from DataController. When
     * the remove dialog reports completion, the callback opens the first entry of the snapshot
     * list if it has one, and otherwise starts the community without an id.
     */
    private void onRemoveGuestUserClick() {
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (community == null || meMembership == null) {
            return;
        }

        MembershipsViewHelper.showRemoveMembershipDialog(getContext(), community.get_id(), meMembership.get_id(), () -> {
            // If more memberships are available, switch to that one.
            if (meMemberships != null && !meMemberships.isEmpty()) {
                CommunityHelper.startCommunity(getContext(), meMemberships.get(0).get_id());
            } else {
                CommunityHelper.startCommunity(getContext());
            }
        });
    }
}
