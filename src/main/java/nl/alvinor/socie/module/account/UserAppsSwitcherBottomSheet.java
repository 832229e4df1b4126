/*
 * Shows a bottom sheet listing the user's community memberships as tappable items, fetched from
 * the server once when the sheet is built. The constructor inflates the layout and starts
 * loadUserApps. Its listener passes the result to updateUserApps, which rebuilds the item row from
 * scratch: one item per usable membership, plus an add item unless the app is a premium build. An
 * item is marked activated when it matches the community and membership held by DataController.
 * Tapping any item closes the sheet, and only a non-current item switches community.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class UserAppsSwitcherBottomSheet extends BottomSheetDialog {

    /**
     * Fixed width of every item in dp, which createItemLayoutParams turns into the item's pixel
     * width.
     */
    private static final int ITEM_WIDTH_DP = 96;

    private final ViewGroup appsViewGroup;
    private final View loadingAnimationView;

    public UserAppsSwitcherBottomSheet(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.user_apps_switcher_bottom_sheet);

        appsViewGroup = findViewById(R.id.apps_view_group);
        loadingAnimationView = findViewById(R.id.loading_animation_view);

        findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());

        // Runs last, so both views the listener touches are already found.
        loadUserApps();
    }

    private void loadUserApps() {
        VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]>() {
            @Override
            public void onResponse(UserMemberships... userMemberships) {
                updateUserApps(userMemberships);
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // A failure still calls onResponse with no arguments, which is an empty array: the
                // row is cleared, only the add item is left if there is one, and the loading
                // animation is hidden.
                onResponse();
            }
        };

        new VolleyFeedLoader(listener, getContext()).getMembershipsAvailable();
    }

    private void updateUserApps(UserMemberships... userMemberships) {
        // Cleared first so that a second call replaces the items rather than appending to them.
        appsViewGroup.removeAllViews();

        for (UserMemberships userMembership : userMemberships) {
            // Entries without a community or membership list are skipped rather than failing the
            // whole list.
            if (userMembership == null || userMembership.community == null || userMembership.memberships == null) {
                continue;
            }

            for (UserMemberships.MembershipsAvailableMembership membership : userMembership.memberships) {
                // One item per membership that has an appended membership; null entries add
                // nothing.
                if (membership != null && membership.appendedMembership != null) {
                    appsViewGroup.addView(createUserAppView(userMembership, membership), createItemLayoutParams());
                }
            }
        }

        // The add item always comes last and is left out for premium builds.
        if (!Util.isPremiumApp(getContext())) {
            AddUserAppView addUserAppView = new AddUserAppView(getContext());
            addUserAppView.setUserAppsSwitcherBottomSheet(this);
            appsViewGroup.addView(addUserAppView, createItemLayoutParams());
        }
    }

    private View createUserAppView(UserMemberships userMembership, UserMemberships.MembershipsAvailableMembership membership) {
        View userAppView = LayoutInflater.from(getContext()).inflate(R.layout.user_app_view, appsViewGroup, false);

        WidgetAvatar appLogoView = userAppView.findViewById(R.id.app_logo_view);
        AvatarHelper.setUserMembership(appLogoView, userMembership);

        String name = userMembership.community.name;
        // The size counts every list entry, including entries skipped in updateUserApps, so a
        // community with one usable and one null membership still gets the longer label.
        if (userMembership.memberships.size() > 1) {
            // Several memberships of one app: tell them apart by the member's name
            String membershipName = membership.isGuest
                    ? getContext().getString(R.string.common_role_guest)
                    : MembershipHelper.getFullName(getContext(), membership.appendedMembership);
            name = getContext().getString(R.string.user_apps_switcher_app_membership, name, membershipName);
        }
        TextView appNameTextView = userAppView.findViewById(R.id.app_name_text_view);
        appNameTextView.setText(name);

        String communityId = userMembership.community._id;
        String membershipId = membership.appendedMembership._id;
        // The activated state doubles as the "current" flag that the click handler reads back.
        userAppView.setActivated(isCurrentMembership(communityId, membershipId));
        userAppView.setOnClickListener(v -> {
            dismiss();
            // Tapping the current membership only closes the sheet; any other item starts that
            // community with that membership.
            if (!v.isActivated()) {
                CommunityHelper.startCommunity(getContext(), communityId, membershipId);
            }
        });

        return userAppView;
    }

    private static boolean isCurrentMembership(String communityId, String membershipId) {
        Community community = DataController.getInstance().getCommunity();
        Membership meMembership = DataController.getInstance().getMeMembership();
        // False when anything is missing: no current community, no current membership, or a null
        // id.
        return community != null && meMembership != null
                && communityId != null && communityId.equals(community.get_id())
                && membershipId != null && membershipId.equals(meMembership.get_id());
    }

    private LinearLayout.LayoutParams createItemLayoutParams() {
        int width = ContextHelper.getDimensionPixelSize(getContext(), ITEM_WIDTH_DP);
        // A fresh params object for each item, ITEM_WIDTH_DP wide and as tall as its content.
        return new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
