package nl.alvinor.socie.module.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * Detail screen for one notification. It expects a Notification serialized under the argument
 * "notification".
 */
public class NotificationFragment extends Fragment {
    private Notification notification;

    public NotificationFragment() {
        super(R.layout.notification_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws when the fragment has no arguments.
        notification = (Notification) requireArguments().getSerializable("notification");

        initToolbar();
        initImage();

        NotificationView notificationView = view.findViewById(R.id.notification_view);
        notificationView.setDetailFragment(true);
        notificationView.setNotification(notification);

        markNotificationAsRead();
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar);

        // Set colors ellipsis.
        int titleColor = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));
        TextDrawable contextMenuIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_ellipsis_v);
        contextMenuIcon.setColor(titleColor);
        MenuItem contextMenuItem = toolbar.getMenu().findItem(R.id.context_menu_item);
        contextMenuItem.setIcon(contextMenuIcon);
        contextMenuItem.setOnMenuItemClickListener(item -> {
            if (notification == null) {
                return false;
            }
            NotificationViewHelper.openContextMenu(getContext(), notification._id, () -> {
                // After a context menu action this navigates up, then reloads only the first
                // MyNotificationsFragment in the parent fragment manager.
                NavigationHelper.navigateUp(getContext());
                List<Fragment> fragments = getParentFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MyNotificationsFragment) {
                        ((MyNotificationsFragment)fragment).loadNotifications();
                        break;
                    }
                }
            });
            return true;
        });
    }

    private void initImage() {
        WidgetAvatar imageView = requireView().findViewById(R.id.image_view);

        // Hide the image by default.
        imageView.setVisibility(View.GONE);

        // Only the first image is shown. With no images or an empty URL the view stays hidden.
        if (notification.images != null && !notification.images.isEmpty()) {
            String imageId = notification.images.get(0).get_id();
            String imageUrl = ImageHelper.getLargeImageById(getContext(), imageId);
            if (!TextUtils.isEmpty(imageUrl)) {
                OnImageClickListener listener = new OnImageClickListener(imageUrl);
                imageView.setImageURI(imageUrl);
                imageView.setOnClickListener(listener);

                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private final class OnImageClickListener implements View.OnClickListener {
        private final String imageUrl;

        private OnImageClickListener(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            MediaViewerFragment viewerFragment = MediaViewerFragment.newInstance(imageUrl);
            viewerFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
        }
    }

    /**
     * Removes this notification's id from the member's stored unread set. Without a membership
     * nothing is stored, and an id that is not in the set writes the same set back.
     */
    private void markNotificationAsRead() {
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) {
            String membershipId = membership.get_id();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            // When the user clicks on a notification, then it will be marked as read.
            // Copy the stored set, since the instance returned by SharedPreferences must not be modified.
            Set<String> notifications = new HashSet<>(sharedPreferences.getStringSet(membershipId + "_notificationCounter", new HashSet<>()));
            notifications.remove(notification._id);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(membershipId + "_notificationCounter", notifications);
            editor.apply();
        }
    }
}
