/*
 * Renders one Notification as a row in the notification list or as the header of a notification
 * detail screen. setNotification stores the notification and calls updateView, which refreshes the
 * background, avatar, icon, category, message, date, image preview and content reference in turn,
 * all reading the same notification field. isDetailFragment switches several of these steps:
 * detail mode has no background highlight or image preview, and it hides the menu button. In
 * detail mode the message is linkified, the date turns blue for new notifications and the content
 * reference spans the full width. Whether a notification counts as new comes from a per-membership
 * string set in the default SharedPreferences, the same set NotificationsAdapter uses to build its
 * sections.
 */
package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.FragmentNavigation;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.NotificationMessageKey;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class NotificationView extends FrameLayout {

    private final View notificationViewGroup;
    private final WidgetAvatar avatarView;
    private final TextView iconTextView;
    private final TextView categoryTextView;
    private final TextView messageTextView;
    private final TextView sendDateTextView;
    /**
     * A second WidgetAvatar, used to preview the notification's first attached image rather than
     * to show an avatar.
     */
    private final WidgetAvatar imageView;
    private final View contextMenuButton;

    /**
     * Null until setNotification is called; the menu click handler checks for null, but the update
     * methods dereference it directly, so updateView must not run before a notification is set.
     */
    private Notification notification;
    /**
     * Read only while updateView runs, so setDetailFragment has to be called before
     * setNotification to change how the notification is rendered.
     */
    private boolean isDetailFragment;

    public NotificationView(final Context context) {
        this(context, null);
    }

    public NotificationView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this FrameLayout itself, so the findViewById calls below find
        // its children.
        inflate(context, R.layout.notification_view, this);

        notificationViewGroup = findViewById(R.id.notification_view_group);
        avatarView = (WidgetAvatar) findViewById(R.id.avatar_view);
        iconTextView = (TextView) findViewById(R.id.icon_text_view);
        categoryTextView = (TextView) findViewById(R.id.category_text_view);
        messageTextView = (TextView) findViewById(R.id.message_text_view);
        sendDateTextView = (TextView) findViewById(R.id.send_date_text_view);
        imageView = (WidgetAvatar) findViewById(R.id.image_view);
        contextMenuButton = findViewById(R.id.context_menu_button);

        // The menu's only action removes the notification on the server. After a successful
        // removal, the enclosing fragment reloads its list if it is a MyNotificationsFragment; any
        // other host is left unchanged.
        contextMenuButton.setOnClickListener(view -> {
            if (notification == null) {
                return;
            }

            NotificationViewHelper.openContextMenu(getContext(), notification._id, () -> {
                // The fragment is looked up when the delete response arrives, not when the menu
                // opens.
                Fragment fragment = ViewHelper.getFragment(NotificationView.this);
                if (fragment instanceof MyNotificationsFragment) {
                    ((MyNotificationsFragment) fragment).loadNotifications();
                }
            });
        });
    }

    public void setDetailFragment(boolean isDetailFragment) {
        this.isDetailFragment = isDetailFragment;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
        updateView();
    }

    /**
     * The steps run in a fixed order over the current notification, and the menu button is shown
     * only in list mode.
     */
    private void updateView() {
        updateBackground();
        updateAvatar();
        updateIcon();
        updateCategory();
        updateMessage();
        updateSendDate();
        updateImage();
        updateContentReference();
        if (!isDetailFragment) {
            contextMenuButton.setVisibility(VISIBLE);
        } else {
            contextMenuButton.setVisibility(GONE);
        }
    }

    private void updateBackground() {
        // Cleared before the early returns below, so a view given another notification does not
        // keep the previous highlight.
        notificationViewGroup.setBackground(null);
        // A highlight needs an objectReference with a module_id, and only the list shows it.
        if (notification.objectReference == null || notification.objectReference.module_id == null) {
            return;
        }

        if (isDetailFragment) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership == null) {
            return;
        }
        // Ids of notifications still counted as new are stored per membership under the membership
        // id followed by "_notificationCounter"; for membership id abc the key is
        // abc_notificationCounter. Without a current membership nothing is highlighted.
        Set<String> newNotifications = preferences.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<>());
        if (newNotifications.contains(notification._id)) {
            notificationViewGroup.setBackgroundResource(R.drawable.btn_primary_yellow_alpha12_radius8);

            // mutate gives this view its own drawable state, so changing the color below does not
            // tint other views that use the same resource.
            Drawable drawable = notificationViewGroup.getBackground().mutate();
            if (drawable instanceof GradientDrawable) {

                int colorResId;
                // Comment, like and mention notifications get the blue tint; all other keys take
                // the color of the referenced module type.
                if (notification.objectReference.messageKey == NotificationMessageKey.NEW_COMMENT
                        || notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE
                        || notification.objectReference.messageKey == NotificationMessageKey.MEMBERSHIP_MENTIONED) {
                    colorResId = R.color.btnPrimaryBlue;
                } else {
                    colorResId = ColorHelper.getColorForModuleType(notification.objectReference.moduleType);
                }

                int color = getResources().getColor(colorResId);
                int backgroundColor = ColorHelper.applyAlpha(color, 31);

                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setColor(backgroundColor);

                notificationViewGroup.setBackground(gradientDrawable);
            }
        }
    }

    /**
     * Resets every avatar property to neutral defaults, then picks one source: the group of a
     * posted moment, the group a role change concerns, the sender membership, or the referenced
     * module. With no reference, no message key or CONTENT_ATTACHED, the app customization is
     * applied instead. If a message key exists but none of its cases match, the reset defaults
     * stay.
     */
    private void updateAvatar() {
        int placeholderBackgroundColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);
        int placeholderTextColor = ContextCompat.getColor(getContext(), R.color.white);
        int placeholderTextSize = getResources().getDimensionPixelSize(R.dimen.text_size);

        avatarView.setBackgroundColor(placeholderBackgroundColor);
        avatarView.setBorderRadiusPercentage(0.25f);
        avatarView.setImageURI("");
        avatarView.setPlaceholderText(null);
        avatarView.setPlaceholderTextColor(placeholderTextColor);
        avatarView.setPlaceholderTextSize(placeholderTextSize);
        avatarView.setScaleType(GenericDraweeHierarchyBuilder.DEFAULT_ACTUAL_IMAGE_SCALE_TYPE);

        // A moment with a group gets the group avatar, with a border radius of one sixth (about
        // 0.167) instead of the 0.25 set above.
        if (notification.objectReference != null
                && notification.objectReference.moment_id != null
                && notification.objectReference.group_id != null) {
            // Group's moment was posted

            avatarView.setBorderRadiusPercentage(1e0f / 6f);
            avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(notification.objectReference.appendedGroup));
            avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), notification.objectReference.appendedGroup));
        } else if (notification.objectReference != null
                && notification.objectReference.messageKey != null
                && notification.objectReference.messageKey != NotificationMessageKey.CONTENT_ATTACHED) {
            // Show group icon if group related message is send
            if (notification.objectReference.postedInAppendedGroup != null
                    && (notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_ADMIN
                    || notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_MEMBER)) {
                // Only admin and member role changes with a known group show the group avatar; the
                // return skips the sender and module cases.
                avatarView.setBorderRadiusPercentage(1e0f / 6f);
                avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(notification.objectReference.postedInAppendedGroup));
                avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), notification.objectReference.postedInAppendedGroup));
                return;
            }

            // The sender's letters are always set as the placeholder and are rounded, but the
            // photo is loaded only for a visible membership with a non-null URL; otherwise the
            // letters remain.
            if (notification.objectReference.senderMembership_id != null) {
                String avatarLetters = MembershipHelper.getAvatarLetters(notification.objectReference.senderAppendedMembership);
                avatarView.setBorderRadiusRounded();
                avatarView.setPlaceholderText(avatarLetters);

                if (MembershipHelper.isMembershipVisible(notification.objectReference.senderAppendedMembership)) {
                    String imageUrl = MembershipHelper.getAvatarUrl(getContext(), notification.objectReference.senderAppendedMembership, true);
                    if (imageUrl != null) {
                        avatarView.setImageURI(imageUrl);
                    }
                }
            } else if (notification.objectReference.module_id != null) {
                // The module avatar is a FontAwesome glyph in the module-type color on a
                // translucent background of the same color. A module that DataController cannot
                // find leaves the reset defaults.
                Module module = DataController.getInstance().getModule(notification.objectReference.module_id);
                if (module != null) {
                    int avatarColor = ColorHelper.getColorForModuleType(module.getType());
                    int color = ContextCompat.getColor(getContext(), avatarColor);
                    int avatarBackgroundColor = ColorHelper.applyAlpha(color, 59);
                    String avatarLetters = FontAwesomeHelper.getUnicode(module.getIconFa());

                    avatarView.setBackgroundColor(avatarBackgroundColor);
                    avatarView.setPlaceholderText(avatarLetters, true);
                    avatarView.setPlaceholderTextColor(color);
                }
            }
        } else {
            // Covers a null reference, a null message key and CONTENT_ATTACHED; AvatarHelper fills
            // the avatar from the app customization.
            Customization customization = DataController.getInstance().getCustomization();
            AvatarHelper.setCustomization(avatarView, customization);
        }
    }

    /**
     * Maps the reference to a circle color and glyph. A missing reference, a missing key or
     * CONTENT_ATTACHED gives a yellow bullhorn. Comment, like, group invite or request and mention
     * give blue circles, and every other key gives a grey bell.
     */
    private void updateIcon() {
        if (notification.objectReference == null) {
            iconTextView.setBackgroundResource(R.drawable.circle_yellow);
            iconTextView.setText(R.string.fa_bullhorn);
        } else if (notification.objectReference.messageKey == null || notification.objectReference.messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
            iconTextView.setBackgroundResource(R.drawable.circle_yellow);
            iconTextView.setText(R.string.fa_bullhorn);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.NEW_COMMENT) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_comment);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_smile_o);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.GROUP_INVITE || notification.objectReference.messageKey == NotificationMessageKey.GROUP_MEMBER_REQUEST) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_users);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.MEMBERSHIP_MENTIONED) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_at);
        } else {
            iconTextView.setBackgroundResource(R.drawable.circle_grey);
            iconTextView.setText(R.string.fa_bell);
        }
    }

    /**
     * The first available source wins: group name, then given module name, then looked-up module
     * name, then content title. A module_id whose module is not found keeps the default label,
     * even if a content title exists.
     */
    private void updateCategory() {
        categoryTextView.setText(R.string.common_message);

        // Return default when no objectReference was found
        if (notification.objectReference == null) {
            return;
        }

        if (notification.objectReference.postedInAppendedGroup != null) {
            // Posted in a group
            String groupName = GroupHelper.getName(getContext(), notification.objectReference.postedInAppendedGroup);
            categoryTextView.setText(groupName);
        } else if (notification.objectReference.moduleName != null) {
            // Module name was given
            categoryTextView.setText(notification.objectReference.moduleName);
        } else if (notification.objectReference.module_id != null) {
            // Lookup module by id
            Module module = DataController.getInstance().getModule(notification.objectReference.module_id);
            if (module != null) {
                categoryTextView.setText(module.getName());
            }
        } else if (notification.objectReference.contentTitle != null) {
            // Fall back to the content title
            categoryTextView.setText(notification.objectReference.contentTitle);
        }
    }

    private void updateMessage() {
        // The localized message is built from the whole notification; only detail mode makes links
        // in it clickable.
        SpannableString message = NotificationHelper.getLocalizedMessage(getContext(), notification);
        if (isDetailFragment) {
            TextViewHelper.setLinkifiedText(messageTextView, message);
        } else {
            messageTextView.setText(message);
        }
    }

    /**
     * The date text is set on every update, but the color is changed only in detail mode and only
     * toward blue for new notifications.
     */
    private void updateSendDate() {
        String sendDate = DateHelper.formatDate(getContext(), notification.getSendDate());
        sendDateTextView.setText(sendDate);

        // Detail mode marks new notifications through the date color, because updateBackground
        // skips the highlight there.
        if (isDetailFragment) {
            // Colorize text when notification is new
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            Membership meMembership = DataController.getInstance().getMeMembership();
            if (meMembership == null) {
                return;
            }
            Set<String> newNotifications = preferences.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<>());
            if (newNotifications.contains(notification._id)) {
                int color = ContextCompat.getColor(getContext(), R.color.txtBlue);
                sendDateTextView.setTextColor(color);
            }
        }
    }

    /**
     * Hidden first, so a notification without images, or in detail mode, shows no stale preview.
     * Only the first image is shown, and only when ImageHelper returns a non-empty URL.
     */
    private void updateImage() {
        imageView.setVisibility(GONE);
        if (notification.images != null && !notification.images.isEmpty() && !isDetailFragment) {
            String imageId = notification.images.get(0).get_id();
            String imageUrl = ImageHelper.getLargeImageById(getContext(), imageId);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setImageURI(imageUrl);
                imageView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The block appears only for CONTENT_ATTACHED notifications. Its child views are looked up on
     * each update rather than kept in fields.
     */
    private void updateContentReference() {
        View contentReferenceGroup = findViewById(R.id.content_reference_view_group);
        TextView iconView = (TextView) findViewById(R.id.content_reference_icon_view);
        TextView textView = (TextView) findViewById(R.id.content_reference_text_view);

        if (notification.objectReference != null
                && notification.objectReference.messageKey != null
                && notification.objectReference.messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
            // A fresh listener is set on each update; it reads the notification field at click
            // time, so it acts on whichever notification the view shows then.
            contentReferenceGroup.setOnClickListener(new OnContentReferenceClickListener());
            contentReferenceGroup.setVisibility(VISIBLE);

            Module module = DataController.getInstance().getModule(notification.objectReference.module_id);
            // Falls back to a bell when the module is not found or has no icon.
            if (module != null && module.getIconFa() != null) {
                iconView.setText(FontAwesomeHelper.getUnicode(module.getIconFa()));
            } else {
                iconView.setText(R.string.fa_bell);
            }

            // Reset to normal so an italic fallback label from an earlier notification does not
            // carry over. A real title is shown upright, and the photo and generic labels in
            // italics.
            textView.setTypeface(null, Typeface.NORMAL);
            if (!TextUtils.isEmpty(notification.objectReference.contentTitle)) {
                textView.setText(notification.objectReference.contentTitle);
            } else if (notification.objectReference.photo_id != null) {
                textView.setText(R.string.common_view_photo);
                textView.setTypeface(null, Typeface.ITALIC);
            } else {
                textView.setText(R.string.common_view);
                textView.setTypeface(null, Typeface.ITALIC);
            }

            // The layout's own width applies in the list; only detail mode stretches the block to
            // the parent width.
            if (isDetailFragment) {
                // Make content reference view fill the available width
                ViewGroup.LayoutParams layoutParams = contentReferenceGroup.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentReferenceGroup.setLayoutParams(layoutParams);
            }
        } else {
            contentReferenceGroup.setVisibility(GONE);
        }
    }

    /**
     * Attached only when objectReference is non-null and its key is CONTENT_ATTACHED, so onClick
     * can read objectReference without a null check. A photo reference opens the photo when the
     * context resolves to a FragmentActivity. Otherwise NotificationHelper returns either a
     * FragmentNavigation, which is followed, or an Intent, which is started; any other result does
     * nothing.
     */
    private class OnContentReferenceClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (notification.objectReference.photo_id != null) {
                Activity activity = Util.getActivityByContext(getContext());
                if (activity instanceof FragmentActivity) {
                    NotificationHelper.showNotificationPhoto((FragmentActivity) activity, notification);
                }
            } else {
                Object result = NotificationHelper.getNavigationForReference(getContext(), notification);
                if (result instanceof FragmentNavigation) {
                    FragmentNavigation navigation = (FragmentNavigation) result;
                    NavigationHelper.navigate(getContext(), navigation.fragmentResourceId, navigation.bundle);
                } else if (result instanceof Intent) {
                    Intent intent = (Intent) result;
                    getContext().startActivity(intent);
                }
            }
        }
    }
}
