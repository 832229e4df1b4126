package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

/**
 * Lists the member's notifications with pull to refresh. When push is disabled it offers a button
 * that enables it.
 */
public class MyNotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private final NotificationsAdapter adapter = new NotificationsAdapter();

    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingAnimationView;
    private NoResultsView noResultsView;
    private View enableNotificationsButton;

    public MyNotificationsFragment() {
        super(R.layout.my_notifications_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIconTypeface(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_regular));
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        enableNotificationsButton = view.findViewById(R.id.enable_notifications_button);
        // Enabling push chains three requests: update the preference, fetch the membership again,
        // then reload the notifications.
        enableNotificationsButton.setOnClickListener(v -> {
            noResultsView.setVisibility(View.GONE);
            enableNotificationsButton.setVisibility(View.GONE);
            loadingAnimationView.setVisibility(View.VISIBLE);
            VolleyFeedLoader loader = new VolleyFeedLoader(new OnPushEnabledListener(), getContext());
            loader.updateMembershipPreferences(true);
        });

        initToolbar();
        initRecyclerView();

        swipeRefreshLayout.setOnRefreshListener(this);
        loadNotifications();

        UtilAnalytics.logScreen(getContext(), "Notifications", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean primaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(primaryNavigationFragment);

        // Only reacts once the view exists and this fragment has just become the primary
        // navigation fragment.
        if (getView() == null || !primaryNavigationFragment) {
            return;
        }

        // Reload notifications when the notifications module was updated and the current fragment is the primary
        // navigation fragment.
        Module notificationsModule = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (notificationsModule != null && DataController.getInstance().removeObjectIdToUpdate(notificationsModule.get_id())) {
            loadNotifications();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                    return true;
                }
                return false;
            }
        });
    }

    private void initRecyclerView() {
        VerticalLayoutManager layoutManager = new VerticalLayoutManager(getContext());
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                // No divider is drawn below header rows.
                return layoutType != NotificationsAdapter.HEADER_VIEW_TYPE;
            }
        };

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * Without a membership this returns without touching the refresh or loading indicators. It is
     * public because the row views and NotificationFragment call it after a context menu action.
     */
    public void loadNotifications() {
        Membership myMembership = DataController.getInstance().getMeMembership();
        if (myMembership == null) {
            return;
        }

        // With push disabled nothing is fetched. The empty list then shows the prompt to enable
        // notifications.
        if (!myMembership.getPreferences().isPushEnabled()) {
            updateNotifications();
            return;
        }

        Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (module != null) {
            OnNotificationsLoadedListener listener = new OnNotificationsLoadedListener(getContext());
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.getMyNotifications();
        } else {
            updateNotifications();
        }
    }

    /**
     * Called with no arguments this shows an empty list. It returns early once the fragment is
     * detached, so late responses never touch the views.
     */
    private void updateNotifications(Notification... notifications) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        adapter.setNotifications(context, notifications);
        updateNotificationCounter();
        swipeRefreshLayout.setRefreshing(false);
        loadingAnimationView.setVisibility(View.GONE);

        boolean hasNotifications = notifications.length > 0;
        updateNoResultsView(hasNotifications);
    }

    private void updateNotificationCounter() {
        View view = getView();
        if (view != null) {
            // The stored unread counter is cleared one second after the list is shown, and only
            // while the view exists.
            view.postDelayed(new UpdateNotificationsCounterRunnable(), 1000);
        }
    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    private void updateNoResultsView(boolean hasNotifications) {
        Community community = DataController.getInstance().getCommunity();
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (getContext() == null || community == null || meMembership == null) {
            return;
        }

        // Three states: push disabled shows the prompt and button, notifications present hides
        // both, and an empty list shows the empty text without the button.
        if (!meMembership.getPreferences().isPushEnabled()) {
            noResultsView.setIcon(R.string.fa_bell_slash);
            noResultsView.setText(getContext().getString(R.string.overview_notification_message, community.getName()));
            noResultsView.setVisibility(View.VISIBLE);
            enableNotificationsButton.setVisibility(View.VISIBLE);
        } else if (hasNotifications) {
            noResultsView.setVisibility(View.GONE);
            enableNotificationsButton.setVisibility(View.GONE);
        } else {
            noResultsView.setIcon("FAR_F0F3");
            noResultsView.setText(R.string.members_notifications_empty_text);
            noResultsView.setVisibility(View.VISIBLE);
            enableNotificationsButton.setVisibility(View.GONE);
        }
    }

    private final class OnNotificationsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Notification[]> {

        private OnNotificationsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Notification... notifications) {
            updateNotifications(notifications);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // On failure the current list is left as it is; only the refresh and loading
            // indicators stop.
            super.onRequestFailed(statusCode, errorMessage);
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * loadNotifications checks the push preference of DataController's membership, so it runs only
     * after the membership has been fetched again.
     */
    private class OnPushEnabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {
        @Override
        public void onResponse(Object response) {
            updateMeMembership();
        }

        private void updateMeMembership() {
            VolleyFeedLoader loader = new VolleyFeedLoader(new OnMembershipUpdatedListener(), getContext());
            loader.getMeMembership();
        }
    }

    private class OnMembershipUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {
        @Override
        public void onResponse(Object response) {
            loadNotifications();
        }
    }

    /**
     * Uses the key "<membershipId>_notificationCounter", the same key NotificationFragment edits
     * per notification.
     */
    private class UpdateNotificationsCounterRunnable implements Runnable {
        @Override
        public void run() {
            if (getContext() != null && DataController.getInstance().getMeMembership() != null) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Removing the key clears every stored unread id at once, after which the activity
                // refreshes its notifications icon.
                editor.remove(DataController.getInstance().getMeMembership().get_id() + "_notificationCounter");
                editor.apply();
            }

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateNotificationsIcon();
            }
        }
    }
}
