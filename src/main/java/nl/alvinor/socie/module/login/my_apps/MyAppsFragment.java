/*
 * Shows the signed-in user's memberships in a pull-to-refresh list, with an empty-state panel when
 * none come back. When the view is created, a premium app with no stored "membership_id" first
 * looks up the community for its own base package name. If that community is premium and allows
 * guests, the user is registered and the community is opened; otherwise the code falls back to
 * loading memberships. The community, registration and membership listeners send request failures
 * back into their own onResponse with empty or null data, so the screen still settles. An
 * "invite_code" argument triggers a separate invite lookup whose result is shown in a dialog.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.InviteCodeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppType;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

/**
 * This fragment displays all the registered
 * communities for the user.
 */
public class MyAppsFragment extends Fragment {

    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noMembershipFoundViewGroup;
    private View loadingAnimationView;
    /**
     * Built once in the constructor and kept for the fragment's whole life, so a recreated view
     * reattaches the same adapter.
     */
    private final MyAppsAdapter myAppsAdapter;
    private Toolbar toolbar;

    public MyAppsFragment() {
        super(R.layout.my_apps_fragment);
        myAppsAdapter = new MyAppsAdapter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before the branch below and before OnCommunitiesLoadedListener writes
        // "community_id".
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Runs here because initToolbar reads getView(), which is only non-null once the layout
        // from the constructor has been inflated.
        initToolbar();

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull re-runs the membership request, and that request's onResponse is what stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(this::loadMyApps);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(myAppsAdapter);
        recyclerView.addItemDecoration(new MyAppsDividerDecoration());

        initNoMembershipFoundView();

        // Assigned before any load starts because the membership callback hides this view.
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // For example, a premium app whose preferences lack "membership_id" takes the community
        // path, while a non-premium app always loads memberships directly.
        if (Util.isPremiumApp(getContext()) && sharedPreferences.getString("membership_id", null) == null) {
            loadCommunityByAppId();
        } else {
            loadMyApps();
        }

        // Runs regardless of which load branch was taken above.
        readInviteCode();

        // Called with true so the status bar colour and bottom navigation are set for this screen
        // right away.
        onPrimaryNavigationFragmentChanged(true);
        UtilAnalytics.logScreen(getContext(), "Communities");
    }

    private void initToolbar() {
        if (getContext() == null || getView() == null) {
            return;
        }

        toolbar = getView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setTitle(Util.getMyReadableAppType(getContext()));

        TextDrawable drawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_user_circle);
        drawable.setColor(getResources().getColor(R.color.txtPrimary));
        drawable.setTextSize(getResources().getDimension(R.dimen.text_size_headline));

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.my_account_menu_item);
        menuItem.setIcon(drawable);
        menuItem.setOnMenuItemClickListener(item -> {
            NavigationHelper.navigate(getContext(), R.id.my_account_fragment);
            return true;
        });
    }

    private void initNoMembershipFoundView() {
        if (getContext() == null || getView() == null) {
            return;
        }

        noMembershipFoundViewGroup = getView().findViewById(R.id.no_membership_found_view_group);

        TextView noMembershipFoundSubtitleTextView = getView().findViewById(R.id.no_membership_found_text_view);
        // The subtitle string is formatted with the signed-in user's email address.
        noMembershipFoundSubtitleTextView.setText(getString(R.string.user_memberships_placeholder_empty_subtitle, SocieAuthHandler.getInstance().getUserEmail()));

        boolean isPremium = Util.isPremiumApp(getContext());

        Button addButton = getView().findViewById(R.id.add_button);
        // The button is hidden in premium apps, but its text and click listener are still set
        // below.
        if (isPremium) {
            addButton.setVisibility(View.GONE);
        }

        // Church apps send the user to the search screen, and every other app type opens the add
        // bottom sheet.
        if (Util.getAppType(getContext()) == AppType.CHURCH) {
            addButton.setText(Util.getSearchForReadableAppType(getContext()));
            addButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.search_apps_fragment));
        } else {
            addButton.setOnClickListener(v -> new MyAppsAddBottomSheet(getContext()).show());
        }

        View needHelpButton = getView().findViewById(R.id.need_help_button);
        if (isPremium) {
            needHelpButton.setVisibility(View.GONE);
        }

        needHelpButton.setOnClickListener(v -> {
            HelpFragment helpFragment = new HelpFragment();
            helpFragment.show(getChildFragmentManager(), "HELP");
        });
    }

    private void loadCommunityByAppId() {
        // The app's base package name serves as the app id for the community lookup.
        new VolleyFeedLoader(new OnCommunitiesLoadedListener(), getContext()).getCommunityByAppId(Util.getBasePackageName(getContext()));
    }

    public void loadMyApps() {
        VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]>() {
            @Override
            public void onResponse(UserMemberships... memberships) {
                // The adapter receives the whole array each time, so a refresh replaces the
                // earlier list.
                myAppsAdapter.setUserMemberships(MyAppsFragment.this.getContext(), memberships);
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
                // An empty array, such as the one the failure path passes, shows the empty-state
                // panel.
                if (memberships.length == 0) {
                    noMembershipFoundViewGroup.setVisibility(View.VISIBLE);
                } else {
                    noMembershipFoundViewGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // Calling the varargs method with no arguments passes an empty array, which clears
                // the list, stops the spinner and shows the empty state.
                onResponse();
            }
        };

        new VolleyFeedLoader(listener, getContext()).getMembershipsAvailable();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        Context context = getContext();
        ToolbarHelper.updateStatusBarColor(context, isPrimaryNavigationFragment);
        ContextHelper.updateBottomNavigationVisiblity(context, isPrimaryNavigationFragment);
    }

    private void readInviteCode() {
        if (getArguments() == null) {
            return;
        }

        String inviteCode = getArguments().getString("invite_code");
        if (inviteCode == null) {
            return;
        }

        // The code is passed to the listener as well, so the dialog can show it alongside the
        // server's response.
        new VolleyFeedLoader(new InviteResponseListener(inviteCode), getContext()).getMeInvites(inviteCode);
    }

    private final class MyAppsDividerDecoration extends SocieDividerDecoration {

        /**
         * Converted to pixels through ContextHelper before it reaches the base decoration.
         */
        private static final int MY_APPS_DIVIDER_SPACING_DP = 24;

        private MyAppsDividerDecoration() {
            super(MyAppsFragment.this.getContext(), ContextHelper.getDimensionPixelSize(MyAppsFragment.this.getContext(), MY_APPS_DIVIDER_SPACING_DP));
        }

        @Override
        protected boolean isDrawableVisible(int currentItemViewType, int nextItemViewType) {
            // A divider is drawn only between two neighbouring rows of the same view type.
            return currentItemViewType == nextItemViewType;
        }

        @Override
        protected boolean isSpacingVisible(int currentItemViewType, int nextItemViewType) {
            // Extra spacing appears only where a community or membership row is directly followed
            // by the footer.
            return (currentItemViewType == MyAppsAdapter.COMMUNITY_VIEW_TYPE || currentItemViewType == MyAppsAdapter.MEMBERSHIP_VIEW_TYPE) && nextItemViewType == MyAppsAdapter.MY_APPS_FOOTER_VIEW_TYPE;
        }
    }

    private class OnCommunitiesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Community[]> {
        @Override
        public void onResponse(Community... communities) {
            for (Community community : communities) {
                // Null entries are skipped and the account type is compared case-insensitively, so
                // "premium" also matches.
                if (community != null && "PREMIUM".equalsIgnoreCase(community.getAccountType()) && community.isGuestAllowed()) {
                    // The first matching community is registered.
                    new VolleyFeedLoader(new OnRegisterMembershipListener(), MyAppsFragment.this.getContext()).registerUserMemberships(community.get_id());

                    // Stores the community id as soon as registration is sent, before its result
                    // is known.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("community_id", community.get_id());
                    editor.apply();

                    // Returns so that only one registration is made and loadMyApps is not also
                    // started.
                    return;
                }
            }

            // Reached when no community qualifies, including the empty array from the failure
            // path.
            loadMyApps();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Sends an empty array, so the loop finds nothing and the code falls back to
            // loadMyApps.
            onResponse();
        }
    }

    private class OnRegisterMembershipListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {
        @Override
        public void onResponse(KeyId keyId) {
            // The response can arrive after the fragment has been detached, and the work below
            // needs a context.
            if (getContext() == null) {
                return;
            }

            // A null key id, which the failure path supplies, falls back to the membership list
            // instead of opening a community.
            if (keyId != null) {
                CommunityHelper.startCommunity(getContext(), keyId.get_id());

                // GUEST joined
                UtilAnalytics.logScreen(getContext(), getString(R.string.statistics_action_community_guest_joined));
            } else {
                loadMyApps();
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            onResponse(null);
        }
    }

    private final class InviteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteResponse> {

        private final String inviteCode;

        private InviteResponseListener(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        @Override
        public void onResponse(InviteResponse inviteResponse) {
            // Guards against a response that arrives after the fragment has detached, since the
            // dialog needs the child fragment manager.
            if (getContext() == null) {
                return;
            }

            // This listener does not override onRequestFailed, so failures get only the base
            // listener's handling and no dialog appears.
            InviteCodeHelper.showInviteDialog(getChildFragmentManager(), inviteCode, inviteResponse);
        }
    }
}
