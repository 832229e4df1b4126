/*
 * A notification settings screen with a global push switch, a notice shown while the system blocks
 * the app's notifications, and one row per followable module. When the view is created, it
 * requests the content followers of each followable module. Each answer records the first follower
 * id, or null, in a shared map. Once the map has an entry for every module, the loading animation
 * is hidden and the rows are built on that map. The module list is shown only while push is
 * enabled, following both the stored preference and the global switch.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class NotificationSettingsFragment extends Fragment {

    private ViewGroup modulesViewGroup;

    /**
     * Read once when the fragment is instantiated; its order is the row order.
     */
    private final List<Module> followableModules = ModuleHelper.getFollowableModules();
    /**
     * Maps module id to follower id, where null means not followed. Every row gets this map by
     * reference and updates it on follow and unfollow.
     */
    private final Map<String, String> moduleIdsWithFollowerIds = new HashMap<>();

    public NotificationSettingsFragment() {
        super(R.layout.notification_settings_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        modulesViewGroup = requireView().findViewById(R.id.modules_view_group);

        initToolbar();
        initGlobalView();

        loadFollowers();

        UtilAnalytics.logScreen(getContext(), "Notifications Settings", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void initToolbar() {
        String title = getString(R.string.common_notifications_settings);

        int color = ContextCompat.getColor(requireContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar, color);

        toolbar.setTitle(title);
    }

    private void initGlobalView() {
        NotificationSettingGlobalView globalView = requireView().findViewById(R.id.global_view);

        globalView.setOnCheckedChangeListener(new OnGlobalCheckedChangeListener());
    }

    private void updateView() {
        View noNotificationsAccessView = requireView().findViewById(R.id.no_notifications_access_view);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(requireContext());

        if (notificationManagerCompat.areNotificationsEnabled()) {
            noNotificationsAccessView.setVisibility(View.GONE);
        } else {
            noNotificationsAccessView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one request per module, all at once, so the responses may arrive in any order.
     */
    private void loadFollowers() {
        for (Module module : followableModules) {
            String moduleId = module.get_id();
            OnFollowersLoadedListener onFollowersLoadedListener = new OnFollowersLoadedListener(getContext(), moduleId);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onFollowersLoadedListener, getContext());

            volleyFeedLoader.getFollowers("module_id", moduleId, "CONTENT");
        }
    }

    private void updateModuleViewGroupVisibility(boolean visible) {
        if (visible) {
            modulesViewGroup.setVisibility(View.VISIBLE);
        } else {
            modulesViewGroup.setVisibility(View.GONE);
        }
    }

    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private final String moduleId;

        private OnFollowersLoadedListener(Context context, String moduleId) {
            super(context);

            this.moduleId = moduleId;
        }

        /**
         * Only the first follower is used. A null or empty array records null, which still adds a
         * key and so still counts toward completion.
         */
        @Override
        public void onResponse(Follower... followers) {
            final String followerId;
            if (followers != null && followers.length > 0) {
                followerId = followers[0].get_id();
            } else {
                followerId = null;
            }

            moduleIdsWithFollowerIds.put(moduleId, followerId);

            // Completion counts keys: with three followable modules, the rows are built on the
            // third distinct answer. The getView check skips UI work when a response lands after
            // the view is gone.
            if (moduleIdsWithFollowerIds.size() >= followableModules.size() && getView() != null) {
                requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
                ((ScrollView)requireView().findViewById(R.id.scroll_view)).setVisibility(View.VISIBLE);

                updateModules();
            }
        }

        /**
         * Rebuilds all rows from scratch. Visibility follows the stored push preference, which
         * needs an own membership with preferences in DataController.
         */
        private void updateModules() {
            modulesViewGroup.removeAllViews();

            for (Module module : followableModules) {
                NotificationSettingModuleView view = new NotificationSettingModuleView(requireContext(), module, moduleIdsWithFollowerIds);

                modulesViewGroup.addView(view);
            }

            boolean pushEnabled = DataController.getInstance().getMeMembership().getPreferences().isPushEnabled();
            updateModuleViewGroupVisibility(pushEnabled);
        }
    }

    /**
     * Shows or hides the rows as soon as the global switch flips, before the server has confirmed
     * the change.
     */
    private class OnGlobalCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            updateModuleViewGroupVisibility(checked);
        }
    }
}
