/*
 * Shows a group's notification settings. It reads the serialized group from the fragment
 * arguments, and if the group has a moments module it binds that module to a settings view. It
 * then starts one follower request per group module. Each response stores the module's first
 * follower id in a map shared with that view, refreshes the view and hides the loading overlay. On
 * every resume a warning is shown or hidden depending on whether notifications are enabled for the
 * app.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.module.account.notifications.NotificationSettingModuleView;

public class GroupNotificationSettingsFragment extends Fragment {

    private AppendedGroup group;
    /**
     * Maps module id to its first follower id, or to null when the module has no follower; the
     * listeners write it, and the same instance is handed to the settings view.
     */
    private final Map<String, String> moduleIdsWithFollowerIds = new HashMap<>();
    private NotificationSettingModuleView receiveNotificationsView;
    private View loadingAnimationViewGroup;

    public GroupNotificationSettingsFragment() {
        super(R.layout.group_notification_settings_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without an arguments bundle.
        group = (AppendedGroup) requireArguments().getSerializable("group");

        initToolbar();

        GroupModuleResponse module = GroupHelper.getModule(group, ModuleType.MOMENTS);

        // Without a moments module the view field stays null, which the listener checks before
        // refreshing.
        if (module != null) {
            receiveNotificationsView = view.findViewById(R.id.receive_notifications_view);
            receiveNotificationsView.setModule(ModuleHelper.getModule(module));
            receiveNotificationsView.setModuleIdsWithFollowerIds(moduleIdsWithFollowerIds);
            receiveNotificationsView.setNameText(R.string.notifications_settings_name);
        }

        // Assigned here so it is set before any follower response can hide it.
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        loadFollowers();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * requireView is safe here only because this runs from onViewCreated, after the view exists.
     */
    private void initToolbar() {
        int color = ContextCompat.getColor(requireContext(), R.color.white);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, color);
    }

    private void loadFollowers() {
        // Every module gets a request, not just the moments module, and responses may arrive in
        // any order.
        for (GroupModuleResponse module : this.group.modules) {
            OnFollowersLoadedListener listener = new OnFollowersLoadedListener(module._id);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
            volleyFeedLoader.getFollowers("module_id", module._id, "CONTENT");
        }
    }

    private void updateView() {
        View noNotificationsAccessView = requireView().findViewById(R.id.no_notifications_access_view);

        // Checked on each resume so returning from the system settings screen updates the warning.
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            noNotificationsAccessView.setVisibility(View.GONE);
        } else {
            noNotificationsAccessView.setVisibility(View.VISIBLE);
        }
    }

    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private final String moduleId;

        private OnFollowersLoadedListener(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void onResponse(Follower... followers) {
            // An empty or null array stores null, e.g. a module with no followers maps its id to
            // null.
            String followerId = followers != null && followers.length > 0 ? followers[0].get_id() : null;
            moduleIdsWithFollowerIds.put(moduleId, followerId);
            // Only set up when the group has a moments module
            if (receiveNotificationsView != null) {
                receiveNotificationsView.updateView();
            }
            // Hidden by whichever request finishes first, not after all of them.
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
