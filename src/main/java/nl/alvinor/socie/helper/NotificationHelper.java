/*
 * Turns notification data into localized text with bold parts, posts it as a grouped Android
 * status-bar notification, and routes a selected notification to the matching screen. Push data
 * arrives as a string map in createNotification. That method rebuilds a partial Notification, runs
 * it through the static getLocalizedMessage dispatcher and its per-type getMessage helpers,
 * records the id per membership in shared preferences, and posts the item followed by a
 * per-community summary. openNotification later picks a destination through
 * getNavigationForReference, isCommentNotification and openComment, then calls cancelNotification.
 * Posting and cancelling share one scheme: the tag is the community id, the numeric id is the hash
 * of the notification id, and id 0 is kept for the summary.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.EventGroupMembershipCategory;
import nl.alvinor.socie.model.FragmentNavigation;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.NotificationMessageKey;
import nl.alvinor.socie.module.account.notifications.EnablePushNotificationsDialog;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

/**
 * Instance methods depend on the context and NotificationManager set up by the constructor.
 * Message building, navigation, enabling pushes and cancelling are all static and take a Context
 * on each call.
 */
public class NotificationHelper {
    /**
     * Channel id used when the channel is created in the constructor and by both
     * NotificationCompat.Builder calls here, so on Android 8.0 and later posted items land in that
     * channel.
     */
    private static final String CHANNEL_ID = "socie";
    /**
     * Numeric id of the per-community group summary. It is paired with the community id as tag, so
     * each community has its own summary slot, and cancelNotification leaves id 0 out when it
     * counts remaining items.
     */
    private static final int GROUP_SUMMARY_NOTIFICATION_ID = 0;
    /**
     * Public key strings spelled like the NotificationMessageKey constants of the same names that
     * getLocalizedMessage switches on.
     */
    public static final String KEY_NEW_COMMENT = "NEW_COMMENT";
    public static final String KEY_CONTENT_ATTACHED = "CONTENT_ATTACHED";
    public static final String KEY_NEW_LIKE = "NEW_LIKE";
    public static final String KEY_GROUP_INVITE = "GROUP_INVITE";
    public static final String KEY_GROUP_MEMBER_REQUEST = "GROUP_MEMBER_REQUEST";

    private final Context context;
    /**
     * Can be null when the system service is unavailable; the constructor checks for that before
     * creating the channel.
     */
    private final NotificationManager nm;

    /**
     * Must run before createNotification so the channel exists on Android 8.0 and later, where the
     * system does not show notifications posted to a channel that was never created.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Add notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, hence the version check. Creating a
            // channel whose id already exists is allowed and keeps the settings the user chose, so
            // this runs on every construction.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notifications_chanel_mame), NotificationManager.IMPORTANCE_DEFAULT);
            if(nm != null) {
                nm.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Get the matching message for a notification, translated in a case-statement.
     */
    public static SpannableString getLocalizedMessage(Context context, Notification notification) {
        // Returns null only when the notification is null, or when no branch below produced text
        // and notification.message is also null; the error log marks that case.
        if (notification != null) {
            // Without an object reference or a message key the switch is skipped, and the plain
            // server message is the only fallback.
            if (notification.objectReference != null && notification.objectReference.messageKey != null) {
                switch (notification.objectReference.messageKey) {
                    case NEW_CONTENT:
                        // A null module type, or one not listed below, leaves the switch and falls
                        // back to the plain message.
                        if (notification.objectReference.moduleType != null) {
                            switch (notification.objectReference.moduleType) {
                                case NEWS:
                                    return getMessageNews(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                                case DOCUMENTS:
                                    return getMessageDocument(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                                case MEDIA:
                                    return getMessageMedia(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                                case MOMENTS:
                                    // Moments posted in a group get the group wording with the
                                    // sender's name. Moments outside a group go to
                                    // getMessageMoment, which may replace the sender with an
                                    // appended group name.
                                    if (notification.objectReference.postedInAppendedGroup != null) {
                                        return getMessageMomentGroup(context, GroupHelper.getName(context, notification.objectReference.postedInAppendedGroup), notification.objectReference.senderName);
                                    } else {
                                        return getMessageMoment(context, notification.objectReference);
                                    }
                                case BIRTHDAYS:
                                    return getMessageBirthdayReminder(context, notification.objectReference.moduleName);
                                case SURVEYS:
                                    return getMessageSurvey(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                                case PREGNANCY_CALENDAR:
                                    return getMessagePregnancyCalendar(context);
                            }
                        }
                        // Reached when no module case returned; control moves on to the
                        // notification.message fallback below.
                        break;

                    case NEW_COMMENT:
                        // A birthday membership id marks a comment on a birthday rather than on
                        // content, so a separate set of strings is used.
                        if (notification.objectReference.birthdayMembership_id != null) {
                            return getMessageBirthdayCommentBy(context, notification.objectReference.senderName, notification.objectReference.birthdayName);
                        } else {
                            // The whole objectReference is passed so getMessageCommentBy can check
                            // whether the commented post belongs to the current member.
                            return getMessageCommentBy(context, notification.objectReference.contentTitle, notification.objectReference.senderName, notification.objectReference);
                        }

                    case NEW_LIKE:
                        return getMessageLikeBy(context, notification.objectReference.contentTitle, notification.objectReference.contentEmoji, notification.objectReference.senderName);

                    case EVENT_REMINDER:
                        return getMessageEventReminder(context, notification.objectReference.contentTitle);

                    case EVENT_REGISTERED:
                        // categoryType selects the present, absent or maybe label that is placed
                        // inside the message.
                        return getMessageEventRegistered(context, notification.objectReference.contentTitle, notification.objectReference.categoryType);

                    case EVENT_UNREGISTERED:
                        return getMessageEventUnregistered(context, notification.objectReference.contentTitle);

                    case BIRTHDAY_CONGRATULATIONS:
                        return getMessageBirthdaySummary(context, notification.objectReference.moduleName);

                    case SURVEY_RESULT:
                        return getMessageSurveyResult(context, notification.objectReference.contentTitle);

                    case NEW_PHOTO:
                        return getMessageNewPhoto(context, notification.objectReference.contentTitle);

                    case CONTENT_ATTACHED:
                        // CONTENT_ATTACHED has no template. It shows the server text as is, or,
                        // when there is none, breaks out and reaches return null, because the
                        // fallback below sees the same null message.
                        if (notification.message != null) {
                            return new SpannableString(notification.message);
                        } else {
                            break;
                        }

                    case GROUP_INVITE:
                        return getMessageGroupInvite(context, notification.objectReference.senderName, notification.objectReference.contentTitle);

                    case GROUP_MEMBER_REQUEST:
                        return getMessageGroupMemberRequest(context, notification.objectReference.senderName, notification.objectReference.contentTitle);

                    case GROUP_BECAME_MEMBER:
                        return getMessageGroupBecameMember(context, notification.objectReference.contentTitle);

                    case GROUP_BECAME_ADMIN:
                        return getMessageGroupBecameAdmin(context, notification.objectReference.contentTitle);

                    case MEMBERSHIP_MENTIONED:
                        // Receives the full reference because the wording depends on comment_id as
                        // well as on the sender.
                        return getMessageMembershipTagged(context, notification.objectReference);
                }
            }
            // Fallback for unknown keys, unhandled module types and missing object references: the
            // server text without any styling.
            if (notification.message != null) {
                return new SpannableString(notification.message);
            }
        }

        // The log tag and text are fixed, so the entry does not identify which notification had no
        // text.
        Log.e("No messageValue handler", "No message handler");
        return null;
    }

    /**
     * Rebuilds a partial Notification from push data so the same dispatcher serves both pushes and
     * stored notifications. Only the keys read below are copied. Fields such as appendedGroup,
     * parentSenderAppendedMembership and the photo or album ids are not filled from the map.
     */
    private static String getLocalizedMessage(Context context, Map<String, String> notificationData) {
        if (notificationData != null) {

            Notification notification = new Notification();
            // Each field is read by a fixed key, and Map.get gives null for an absent key, so a
            // missing entry leaves that field null.
            notification._id = notificationData.get("notification_id");
            notification.community_id = notificationData.get("community_id");
            notification.message = notificationData.get("message");
            notification.objectReference = new Notification.ObjectReference();
            notification.objectReference.module_id = notificationData.get("module_id");
            notification.objectReference.moduleName = notificationData.get("moduleName");
            notification.objectReference.contentTitle = notificationData.get("contentTitle");
            notification.objectReference.senderName = notificationData.get("senderName");
            notification.objectReference.birthdayMembership_id = notificationData.get("birthdayMembership_id");
            notification.objectReference.birthdayName = notificationData.get("birthdayName");
            notification.objectReference.contentEmoji = notificationData.get("contentEmoji");
            notification.objectReference.comment_id = notificationData.get("comment_id");
            try {
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for a null one. Either is swallowed and the field is left
                // unset, so for example an unrecognised messageKey sends getLocalizedMessage to
                // its plain-message fallback.
                notification.objectReference.messageKey = NotificationMessageKey.valueOf(notificationData.get("messageKey"));
            } catch (Exception e) {
                // Dont fill field if value in message is missing or unknown
            }
            try {
                // Same parse rule applies. A missing moduleType makes a NEW_CONTENT push fall back
                // to the plain message.
                notification.objectReference.moduleType = ModuleType.valueOf(notificationData.get("moduleType"));
            } catch (Exception e) {
                // Dont fill field if value in message is missing or unknown
            }
            try {
                // Same parse rule applies. A missing categoryType yields the present label in
                // getMessageEventRegistered.
                notification.objectReference.categoryType = EventGroupMembershipCategory.valueOf(notificationData.get("categoryType"));
            } catch (Exception e) {
                // Dont fill field if value in message is missing or unknown
            }

            // Note: This is not the truly appended group, only the partial fields used by getLocalizedMessage().
            if(notificationData.containsKey("postedInGroup_id")) {
                // Filled only when the key is present, so the MOMENTS case picks the group wording
                // only for pushes that name a group.
                notification.objectReference.postedInGroup_id = notificationData.get("postedInGroup_id");
                notification.objectReference.postedInAppendedGroup = new AppendedGroup();
                notification.objectReference.postedInAppendedGroup._id = notification.objectReference.postedInGroup_id;
                notification.objectReference.postedInAppendedGroup.name = notificationData.get("postedInGroupName");
            }

            // The SpannableString is flattened to a String here, so the bold spans set by the
            // helpers are not carried into createNotification, which adds its own bold community
            // line.
            return String.valueOf(getLocalizedMessage(context, notification));
        }

        return null;
    }


    /**
     * Get the localized messageValue for type NEWS.
     */
    private static SpannableString getMessageNews(Context context, String moduleName, String articleTitle) {
        // The title goes into the first format slot and the module name into the second, and each
        // is then located with indexOf and bolded. For example, if the formatted text were 'New
        // article Trip in News', 'Trip' starts at 12 and gets the span 12 to 16. indexOf takes the
        // first match, so a module name that also occurs inside the title is bolded at that
        // earlier position.
        String message = context.getString(R.string.notifications_new_news, articleTitle, moduleName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(articleTitle), message.indexOf(articleTitle) + articleTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type DOCUMENTS.
     */
    private static SpannableString getMessageDocument(Context context, String moduleName, String documentTitle) {
        // Same pattern as getMessageNews, with the document title in the first slot. Both
        // arguments must be non-null because their lengths are read.
        String message = context.getString(R.string.notifications_new_document, documentTitle, moduleName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(documentTitle), message.indexOf(documentTitle) + documentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type MEDIA.
     */
    private static SpannableString getMessageMedia(Context context, String moduleName, String albumTitle) {
        // Same two-span pattern with the album title; albumTitle and moduleName must both be
        // non-null.
        String message = context.getString(R.string.notifications_new_media, albumTitle, moduleName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(albumTitle), message.indexOf(albumTitle) + albumTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type SURVEYS.
     */
    private static SpannableString getMessageSurvey(Context context, String moduleName, String surveyTitle) {
        // Same two-span pattern with the survey title and the module name, both required to be
        // non-null.
        String message = context.getString(R.string.notifications_new_survey, surveyTitle, moduleName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(surveyTitle), message.indexOf(surveyTitle) + surveyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type PREGNANCY_CALENDAR.
     */
    private static SpannableString getMessagePregnancyCalendar(Context context) {
        // Fixed text with no format arguments, so no spans are set.
        String message = context.getString(R.string.notifications_new_pregnancy_week);
        return new SpannableString(message);
    }

    /**
     * Get the localized messageValue for type MOMENTS.
     */
    private static SpannableString getMessageMoment(Context context, Notification.ObjectReference objectReference) {
        String moduleTitle = objectReference.moduleName;
        String senderName = objectReference.senderName;

        // A moment with an appended group is shown as coming from that group: the group name
        // replaces the sender name in both the text and the bold span.
        if (objectReference.appendedGroup != null) {
            senderName = GroupHelper.getName(context, objectReference.appendedGroup);
        }

        String message = context.getString(R.string.notifications_new_moment, senderName, moduleTitle);
        SpannableString messageValue = new SpannableString(message);
        // Unlike the NEWS-style helpers, each span is set only for a non-null value. A missing
        // sender or module name still yields text, just without that bold range.
        if (senderName != null) {
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (moduleTitle != null) {
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleTitle), message.indexOf(moduleTitle) + moduleTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return messageValue;
    }

    /**
     * Get the localized messageValue for type MOMENTS posted in a group.
     */
    private static SpannableString getMessageMomentGroup(Context context, String groupName, String senderName) {
        // The sender goes in the first slot and the group name in the second; each bold range is
        // skipped when its value is null.
        String message = context.getString(R.string.notifications_new_moment_in_group, senderName, groupName);
        SpannableString messageValue = new SpannableString(message);
        if (senderName != null) {
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (groupName != null) {
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return messageValue;
    }

    /**
     * Get the localized messageValue for type NEW_COMMENT.
     */
    private static SpannableString getMessageCommentBy(Context context, String momentTitle, String senderName, Notification.ObjectReference objectReference) {

        // The per-post wording needs a sender plus the parent sender's appended membership.
        // Otherwise the fallbacks below are chosen by which of the title and the sender are
        // present.
        if (senderName != null && objectReference != null && objectReference.parentSenderAppendedMembership != null) {

            Membership meMembership = DataController.getInstance().getMeMembership();
            // The current member's id is compared, ignoring case, with the parent post's sender
            // id. A match selects the wording for the member's own post, which carries only the
            // commenter's name.
            if(meMembership != null && meMembership.get_id() != null && meMembership.get_id().equalsIgnoreCase(objectReference.parentSenderMembership_id)) {
                String message = context.getString(R.string.notifications_new_comment_by_on_post_you, senderName);
                // The index is computed once and reused for both ends of the span.
                int senderNameIndex = message.indexOf(senderName);

                SpannableString messageValue = new SpannableString(message);
                messageValue.setSpan(new StyleSpan(Typeface.BOLD), senderNameIndex, senderNameIndex + senderName.length(), 0);
                return messageValue;
            }
            else {
                // For someone else's post, the parent sender's full name is formatted in as the
                // second argument and also bolded.
                String fullName = MembershipHelper.getFullName(context, objectReference.parentSenderAppendedMembership);

                String message = context.getString(R.string.notifications_new_comment_by_on_post, senderName, fullName);
                int senderNameIndex = message.indexOf(senderName);
                // Both indices come from indexOf on the final text. If the commenter and the post
                // author have the same name, both spans start at its first occurrence.
                int fullNameIndex = message.indexOf(fullName);

                SpannableString messageValue = new SpannableString(message);
                messageValue.setSpan(new StyleSpan(Typeface.BOLD), senderNameIndex, senderNameIndex + senderName.length(), 0);
                messageValue.setSpan(new StyleSpan(Typeface.BOLD), fullNameIndex, fullNameIndex + fullName.length(), 0);
                return messageValue;
            }

        } else if (momentTitle == null && senderName == null) {
            // Neither title nor sender is known, so fixed generic text with no spans is returned.
            return new SpannableString(context.getString(R.string.notifications_new_comment));
        } else if (senderName == null) {
            // Only the post title is known, and it becomes the single bold range.
            String message = context.getString(R.string.notifications_new_comment_on, momentTitle);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(momentTitle), message.indexOf(momentTitle) + momentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        } else if (momentTitle == null) {
            // Only the sender is known, and only the sender is bolded.
            String message = context.getString(R.string.notifications_new_comment_by, senderName);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        } else {
            // Both are known. The sender goes in the first slot and the title in the second, each
            // bolded at its first occurrence.
            String message = context.getString(R.string.notifications_new_comment_by_on, senderName, momentTitle);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(momentTitle), message.indexOf(momentTitle) + momentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        }
    }

    /**
     * Get the localized messageValue for type NEW_COMMENT on a birthday.
     */
    private static SpannableString getMessageBirthdayCommentBy(Context context, String senderName, String birthdayName) {
        // Without a sender, the generic comment text is reused whatever birthdayName holds.
        if (senderName == null) {
            return new SpannableString(context.getString(R.string.notifications_new_comment));
        } else if (birthdayName == null) {
            // The sender is known but the birthday name is not, so only the sender is bolded.
            String message = context.getString(R.string.birthdays_notification_comment, senderName);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        } else {
            // The sender comes first and the birthday person second, and both are bolded.
            String message = context.getString(R.string.birthdays_notification_comment_name, senderName, birthdayName);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(birthdayName), message.indexOf(birthdayName) + birthdayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        }
    }

    /**
     * Get the localized messageValue for type EVENT_REMINDER.
     */
    private static SpannableString getMessageEventReminder(Context context, String eventTitle) {
        // The event title must be non-null, since its length is read for the span.
        String message = context.getString(R.string.notifications_event_reminder, eventTitle);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventTitle), message.indexOf(eventTitle) + eventTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type EVENT_REGISTERED.
     */
    private static SpannableString getMessageEventRegistered(Context context, String eventTitle, EventGroupMembershipCategory membershipCategory) {
        // Starts from the present label, so a null category reads as present.
        String category = context.getString(R.string.event_present);
        if (membershipCategory != null) {
            // ABSENT and MAYBE swap the label. Any other non-null category is logged and keeps the
            // present label.
            if (membershipCategory == EventGroupMembershipCategory.ABSENT) {
                category = context.getString(R.string.event_absent);
            } else if (membershipCategory == EventGroupMembershipCategory.MAYBE) {
                category = context.getString(R.string.event_maybe);
            } else {
                Log.e("NotificationHelper", "Unknown event categoryType");
            }
        }
        // The category label goes in the first slot and the event title in the second; both are
        // bolded.
        String message = context.getString(R.string.notifications_event_registered, category, eventTitle);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(category), message.indexOf(category) + category.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventTitle), message.indexOf(eventTitle) + eventTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type EVENT_UNREGISTERED.
     */
    private static SpannableString getMessageEventUnregistered(Context context, String eventTitle) {
        // Single bold range on the event title, which must be non-null.
        String message = context.getString(R.string.notifications_event_unregistered, eventTitle);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventTitle), message.indexOf(eventTitle) + eventTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type BIRTHDAYS.
     */
    private static SpannableString getMessageBirthdayReminder(Context context, String moduleName) {
        // Only the module name is inserted and bolded; it must be non-null.
        String message = context.getString(R.string.birthdays_notification_new, moduleName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type BIRTHDAY_CONGRATULATIONS.
     */
    private static SpannableString getMessageBirthdaySummary(Context context, String moduleName) {
        // Same single-span pattern as the birthday reminder, using the congratulations string.
        String message = context.getString(R.string.birthdays_notification_congratulations, moduleName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type SURVEY_RESULT.
     */
    private static SpannableString getMessageSurveyResult(Context context, String surveyTitle) {
        // Single bold range on the survey title, which must be non-null.
        String message = context.getString(R.string.notifications_survey_result, surveyTitle);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(surveyTitle), message.indexOf(surveyTitle) + surveyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type NEW_PHOTO.
     */
    private static SpannableString getMessageNewPhoto(Context context, String albumTitle) {
        // Single bold range on the album title, which must be non-null.
        String message = context.getString(R.string.notifications_new_photos, albumTitle);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(albumTitle), message.indexOf(albumTitle) + albumTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type NEW_LIKE.
     */
    private static SpannableString getMessageLikeBy(Context context, String momentTitle, String likeEmoji, String senderName) {
        // Without a content title the shorter emoji string is used. The sender is bolded in both
        // variants, but the emoji never is.
        if (momentTitle == null) {
            String message = context.getString(R.string.notifications_new_emoji, senderName, likeEmoji);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        } else {
            // Slots are sender, emoji, then title; the sender and title are bolded and the emoji
            // stays unstyled.
            String message = context.getString(R.string.notifications_new_emoji_for, senderName, likeEmoji, momentTitle);
            SpannableString messageValue = new SpannableString(message);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(momentTitle), message.indexOf(momentTitle) + momentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return messageValue;
        }
    }

    /**
     * Get the localized messageValue for type GROUP_INVITE.
     */
    private static SpannableString getMessageGroupInvite(Context context, String senderName, String groupName) {
        // The sender and the group name are both inserted and bolded; at the call site the group
        // name comes from contentTitle.
        String message = context.getString(R.string.notifications_new_group_invite, senderName, groupName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type GROUP_MEMBER_REQUEST.
     */
    private static SpannableString getMessageGroupMemberRequest(Context context, String senderName, String groupName) {
        // Same two-span layout as the invite, using the member-request string.
        String message = context.getString(R.string.notifications_new_group_member_request, senderName, groupName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type GROUP_BECAME_MEMBER.
     */
    private static SpannableString getMessageGroupBecameMember(Context context, String groupName) {
        // The group name, taken from contentTitle at the call site, is the only bold range.
        String message = context.getString(R.string.notifications_became_group_member, groupName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type GROUP_BECAME_ADMIN.
     */
    private static SpannableString getMessageGroupBecameAdmin(Context context, String groupName) {
        // Single bold range on the group name, which must be non-null.
        String message = context.getString(R.string.notifications_became_group_admin, groupName);
        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return messageValue;
    }

    /**
     * Get the localized messageValue for type MEMBERSHIP_MENTIONED.
     */
    private static SpannableString getMessageMembershipTagged(Context context, Notification.ObjectReference objectReference) {
        // String.valueOf gives the text 'null' for a missing sender, so getString and the span
        // below always receive a non-null value.
        String senderName = String.valueOf(objectReference.senderName);
        String message;
        // A comment_id means the mention was made in a comment; otherwise the post wording is
        // used.
        if(objectReference.comment_id != null) {
            message = context.getString(R.string.notifications_tagged_membership_comment, senderName);
        }
        else {
            message = context.getString(R.string.notifications_tagged_membership_post, senderName);
        }
        // For example, if the text were 'Coach mentioned you', senderNameIndex is 0 and the span
        // covers 0 to 5.
        int senderNameIndex = message.indexOf(senderName);

        SpannableString messageValue = new SpannableString(message);
        messageValue.setSpan(new StyleSpan(Typeface.BOLD), senderNameIndex, senderNameIndex + senderName.length(), 0);
        return messageValue;
    }

    /**
     * Entry point for a push payload, and it relies on the NotificationManager obtained by the
     * constructor. It reads the ids and display names from the map, formats the text, records the
     * id, then posts the item followed by its community summary.
     */
    public void createNotification(Map<String, String> notificationData) {
        String community_id = notificationData.get("community_id");
        String notification_id = notificationData.get("notification_id");
        String membership_id = notificationData.get("membership_id");
        String community = notificationData.get("community");
        String membership = notificationData.get("membership");

        // Uses the map-based overload, so the text arrives here as a plain String.
        CharSequence messageValue = getLocalizedMessage(context, notificationData);

        // Store notification_id per membership as a received notification.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied because SharedPreferences forbids changing the instance that
        // getStringSet returns. The key is the membership id plus a suffix, for example
        // 'm1_notificationCounter'. Because it is a set, a notification id received twice is
        // recorded once.
        Set<String> stringSet = new HashSet<>(sharedPreferences.getStringSet(membership_id + "_notificationCounter", new HashSet<>()));
        stringSet.add(notification_id);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(membership_id + "_notificationCounter", stringSet);
        // apply writes in the background, so posting the notification does not wait for the disk
        // write.
        editor.apply();

        // Intent for click action.
        Intent i = new Intent(context, ActSplashscreen.class);
        // NEW_TASK is required when starting an activity from a non-activity context. Combined
        // with CLEAR_TASK, it replaces any existing task, so a tap restarts the app's task at the
        // splash screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Make it unique, because, otherwise the of previous intents can be used, because android ignores the parameters from the intent when comparing intent objects for equality.
        i.setAction(Long.toString(System.currentTimeMillis()));
        // These extras carry the community, membership and notification ids to the splash screen.
        i.putExtra("community_id", community_id);
        i.putExtra("membership_id", membership_id);
        i.putExtra("notification_id", notification_id);
        // Request code 0 is shared by all these intents, and the action set above keeps them
        // apart. Android 12 and later require a PendingIntent to declare FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

        // The community logo is loaded per community id and may be null. The same bitmap serves
        // both this item and the summary.
        Bitmap icon = new FileHelper(context, community_id).getBitmap("logo_SQR500");

        // When a community name is present, it becomes a bold first line. For example, community
        // 'Club' and text 'Coach liked Trip' give 'Club', a newline, then 'Coach liked Trip', with
        // bold over 0 to 4.
        if (community != null) {
            SpannableStringBuilder value = new SpannableStringBuilder();
            value.append(community).append("\n").append(messageValue);
            value.setSpan(new StyleSpan(Typeface.BOLD), 0, community.length(), 0);
            messageValue = value;
        }

        // BigTextStyle lets the expanded notification show the full multi-line text instead of one
        // truncated line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageValue);
        // setGroup with the community id bundles this item under the summary posted next.
        // setAutoCancel removes the item when it is tapped, and the membership name appears as sub
        // text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(messageValue)
                .setTicker(messageValue)
                .setSubText(membership)
                .setStyle(bigTextStyle)
                .setContentIntent(contentIntent)
                .setGroup(community_id)
                .setShowWhen(true)
                .setAutoCancel(true);

        // The large icon is set only for a bitmap with non-zero width and height.
        if (icon != null && icon.getWidth() > 0 && icon.getHeight() > 0) {
            builder.setLargeIcon(icon);
        }

        int notificationId;
        if(notification_id != null) {
            // Hashing the server id gives a stable int, so a repeated id replaces the earlier
            // notification and cancelNotification can compute the same value. Without a
            // notification_id a random value from 0 to Integer.MAX_VALUE minus 1 is used, and
            // cancelNotification returns early on a null id, so it never targets such an item.
            notificationId = notification_id.hashCode();
        }
        else {
            notificationId = new SecureRandom().nextInt(Integer.MAX_VALUE);
        }

        // The community id is the tag, so equal numeric ids from different communities do not
        // replace each other.
        nm.notify(community_id, notificationId, builder.build());

        // The summary is posted after the item and reposted on every call, replacing the previous
        // one for that community.
        updateSummaryNotification(icon, community_id, community, contentIntent);
    }

    /**
     * Create or update summary notification, required for the GroupedNotifications to work.
     *
     * @param icon      Community icon.
     * @param groupKey  Community ID.
     * @param title     Community name.
     * @param intent    The Pending Intent for the notification.
     */
    private void updateSummaryNotification(Bitmap icon, String groupKey, String title, PendingIntent intent) {
        // Uses the same channel and group key as the items; setGroupSummary lets the system
        // collapse that community's items beneath it. The InboxStyle gets no lines, and the
        // community name appears as sub text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.InboxStyle())
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setSubText(title)
                .setContentIntent(intent);

        if (icon != null && icon.getWidth() > 0 && icon.getHeight() > 0) {
            builder.setLargeIcon(icon);
        }

        builder.build();

        // The tag groupKey with id 0 gives one summary per community, and cancelNotification
        // removes it once the community's last item is gone.
        nm.notify(groupKey, GROUP_SUMMARY_NOTIFICATION_ID, builder.build());
    }

    /**
     * Routes a selected notification. Photo notifications open the media viewer. Otherwise a
     * detail page is opened when one exists and either there is no message or the app was in the
     * background. Birthday and pregnancy modules without a detail page open their module, and
     * everything else shows the notification page. The status-bar entry is cancelled at the end in
     * every case, and notification must be non-null because its fields are read without a check.
     */
    public static void openNotification(Context context, Notification notification, boolean activityInForegorund) {
        // Each cast yields null when the context does not resolve to that activity type, and the
        // branches below check for null before use.
        Activity activity = Util.getActivityByContext(context);
        FragmentActivity fragmentActivity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;

        // Single image notifications should open full-screen image popup.
        if (notification.objectReference != null && notification.objectReference.photo_id != null && fragmentActivity != null) {
            showNotificationPhoto(fragmentActivity, notification);
        } else {
            // Priority 1: show notification detail page.
            FragmentNavigation navigation = getNavigationForReference(context, notification);
            // For example, a foreground tap on a news item that also carries a message skips this
            // branch and ends on the notification page, where the message can be read. A
            // background tap on the same item opens the news page directly.
            if (navigation != null && (notification.message == null || !activityInForegorund)) {

                if (!activityInForegorund && mainActivity != null) {
                    // Switch to "Notifications" menu-item to allow back-navigation.
                    mainActivity.openMyNotificationsModule();
                }

                // Within this branch, CONTENT_ATTACHED goes to the notification page even though a
                // detail route exists, and the comment check below still runs for it.
                if (notification.objectReference != null && notification.objectReference.messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("notification", notification);
                    NavigationHelper.navigate(context, R.id.notification_fragment, arguments);
                } else {
                    NavigationHelper.navigate(context, navigation.fragmentResourceId, navigation.bundle);
                }

                // Comment and like notifications, or any carrying a comment_id, also open the
                // comments page after the detail page.
                if (isCommentNotification(notification)) {
                    openComment(context, notification);
                }
            } else if (mainActivity != null && navigation == null && notification.objectReference != null && (notification.objectReference.moduleType == ModuleType.BIRTHDAYS || notification.objectReference.moduleType == ModuleType.PREGNANCY_CALENDAR)) {
                // In the foreground the module opens by id directly. In the background it is
                // looked up first and opened only when DataController returns it.
                if(activityInForegorund) {
                    mainActivity.openModule(notification.objectReference.module_id);
                }
                else {
                    nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(notification.objectReference.module_id);
                    if(module != null) {
                        mainActivity.openNotificationModule(module.get_id());
                    }
                }
            }
            // Priority 2: show My Notifications page.
            else {
                // Same back-navigation setup as in the detail branch, done before showing the
                // notification page.
                if (!activityInForegorund && mainActivity != null) {
                    // Switch to "Notifications" menu-item to allow back-navigation.
                    mainActivity.openMyNotificationsModule();
                }

                // Priority 3: My Notifications overview.
                Bundle arguments = new Bundle();
                arguments.putSerializable("notification", notification);
                NavigationHelper.navigate(context, R.id.notification_fragment, arguments);
            }
        }

        // Remove it from the status bar.
        cancelNotification(context, notification.community_id, notification._id);
    }

    /**
     * Create a reference to the correct detail page.
     */
    public static FragmentNavigation getNavigationForReference(Context context, Notification notification) {
        // Reference ids are checked in a fixed order and the first non-null one decides the page;
        // for example, a reference with both document_id and event_id opens the document. Returns
        // null for a null notification or reference, or when no rule matches.
        if (notification != null && notification.objectReference != null) {
            // An album counts only without a photo id, because single photos go to the media
            // viewer in openNotification instead.
            if (notification.objectReference.album_id != null && notification.objectReference.photo_id == null) {
                Bundle arguments = new Bundle();
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("page_id", notification.objectReference.page_id);
                arguments.putString("album_id", notification.objectReference.album_id);

                return new FragmentNavigation(R.id.album_fragment, arguments);
            } else if (notification.objectReference.document_id != null) {
                Bundle arguments = new Bundle();
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("page_id", notification.objectReference.page_id);
                arguments.putString("document_id", notification.objectReference.document_id);

                return new FragmentNavigation(R.id.document_fragment, arguments);
            } else if (notification.objectReference.event_id != null) {
                Bundle arguments = new Bundle();
                arguments.putString("event_id", notification.objectReference.event_id);

                return new FragmentNavigation(R.id.event_fragment, arguments);
            } else if (notification.objectReference.news_id != null) {
                Bundle arguments = new Bundle();
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("page_id", notification.objectReference.page_id);
                arguments.putString("news_id", notification.objectReference.news_id);
                arguments.putBoolean("singleItem", true);

                return new FragmentNavigation(R.id.article_fragment, arguments);
            } else if (notification.objectReference.moment_id != null) {
                // A moment without a message key returns nothing here. Because this is part of the
                // else-if chain, it also skips the survey, donation, birthday and group checks and
                // ends at return null.
                if (notification.objectReference.messageKey != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("module_id", notification.objectReference.module_id);
                    arguments.putString("moment_id", notification.objectReference.moment_id);
                    arguments.putSerializable("notification", notification);

                    return new FragmentNavigation(R.id.moments_fragment, arguments);
                }
            } else if (notification.objectReference.survey_id != null) {
                Bundle arguments = new Bundle();
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("page_id", notification.objectReference.page_id);
                arguments.putString("survey_id", notification.objectReference.survey_id);

                return new FragmentNavigation(R.id.survey_fragment, arguments);
            } else if (notification.objectReference.donation_id != null) {
                Bundle arguments = new Bundle();
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("donation_id", notification.objectReference.donation_id);

                return new FragmentNavigation(R.id.detail_donation_fragment, arguments);
            } else if (notification.objectReference.birthdayMembership_id != null) {
                // The birthday person's full name is resolved now and passed along with
                // comment_id. openComment skips birthday references because this route already
                // targets comments_fragment.
                String name = MembershipHelper.getFullName(context, notification.objectReference.birthdayAppendedMembership);
                Bundle arguments = new Bundle();
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("idKey", "birthdays");
                arguments.putString("idValue", notification.objectReference.birthdayMembership_id);
                arguments.putString("birthday_name", name);
                arguments.putString("comment_id", notification.objectReference.comment_id);

                return new FragmentNavigation(R.id.comments_fragment, arguments);
            } else if (notification.objectReference.messageKey == NotificationMessageKey.GROUP_INVITE || notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_MEMBER || notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_ADMIN) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("group", notification.objectReference.postedInAppendedGroup);

                return new FragmentNavigation(R.id.group_fragment, arguments);
            } else if (notification.objectReference.messageKey == NotificationMessageKey.GROUP_MEMBER_REQUEST) {
                Bundle arguments = new Bundle();
                arguments.putString("group_id", notification.objectReference.postedInGroup_id);
                arguments.putBoolean("show_group_header", true);

                return new FragmentNavigation(R.id.member_requests_fragment, arguments);
            }
        }

        return null;
    }

    /**
     * Show a photo in the app.
     */
    public static void showNotificationPhoto(FragmentActivity activity, Notification notification) {
        // The viewer is shown first. For comment and like notifications, a full-screen activity
        // holding the comments page is then started, keyed by the photo id.
        MediaViewerFragment.newInstance(notification).show(activity.getSupportFragmentManager(), "MEDIA_VIEWER");

        if (isCommentNotification(notification)) {
            Intent intent = new Intent(activity, FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.comments_fragment);
            intent.putExtra("module_id", notification.objectReference.module_id);
            intent.putExtra("idKey", "photos");
            intent.putExtra("idValue", notification.objectReference.photo_id);
            intent.putExtra("comment_id", notification.objectReference.comment_id);

            // Likes add the toPageEmoji extra, the same flag openComment sets in its bundle.
            if (notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE) {
                intent.putExtra("toPageEmoji", true);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Open the comment page for a notification.
     */
    private static void openComment(Context context, Notification notification) {
        // Birthday comments are skipped because getNavigationForReference already routes them to
        // comments_fragment. Any other notification, even a null one, reaches the navigate call,
        // with an empty bundle when there is no reference.
        if (!(notification != null && notification.objectReference != null && notification.objectReference.birthdayMembership_id != null)) {
            Bundle arguments = new Bundle();

            if (notification != null && notification.objectReference != null) {
                arguments.putString("module_id", notification.objectReference.module_id);
                arguments.putString("comment_id", notification.objectReference.comment_id);

                // The commented item is chosen in the order document, moment, news. A reference
                // with none of these gets no idKey or idValue.
                if (notification.objectReference.document_id != null) {
                    arguments.putString("idKey", "documents");
                    arguments.putString("idValue", notification.objectReference.document_id);
                } else if (notification.objectReference.moment_id != null) {
                    arguments.putString("idKey", "moments");
                    arguments.putString("idValue", notification.objectReference.moment_id);
                } else if (notification.objectReference.news_id != null) {
                    arguments.putString("idKey", "news");
                    arguments.putString("idValue", notification.objectReference.news_id);
                }

                if (notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE) {
                    arguments.putBoolean("toPageEmoji", true);
                }
            }

            NavigationHelper.navigate(context, R.id.comments_fragment, arguments);
        }
    }

    /**
     * Enable push notifications for the user.
     */
    public static void enableNotifications(Context context, String moduleId, String type, VolleyFeedLoader.VolleyFeedListener<?> volleyListener) {
        // Shorthand with no follow key or value and no cancel listener.
        enableNotifications(context, moduleId, type, null, null, volleyListener);
    }

    /**
     * Enable push notifications for the user.
     */
    public static void enableNotifications(Context context, String moduleId, String type, String followKey, String followValue, VolleyFeedLoader.VolleyFeedListener<?> volleyListener) {
        // Shorthand that adds no cancel listener.
        enableNotifications(context, moduleId, type, followKey, followValue, volleyListener, null);
    }

    /**
     * Enable push notifications for the user.
     */
    public static void enableNotifications(Context context, String moduleId, String type, String followKey, String followValue, VolleyFeedLoader.VolleyFeedListener<?> volleyListener, View.OnClickListener cancelClickListener) {
        // The dialog route is taken when there is no current member, no preferences, or push is
        // off. In that case the follower request is made only inside the callback handed to the
        // dialog's show.
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership == null || meMembership.getPreferences() == null || !meMembership.getPreferences().isPushEnabled()) {
            EnablePushNotificationsDialog enablePushNotificationsDialog = new EnablePushNotificationsDialog(context);
            // The cancel listener may be null, as it is when called from the shorter overloads.
            enablePushNotificationsDialog.setOnCancelClickListener(cancelClickListener);

            enablePushNotificationsDialog.show(() -> {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyListener, context);
                volleyFeedLoader.setFollower(moduleId, type, followKey, followValue);

            });
        } else {
            // Push is already enabled, so the same setFollower call runs at once with the given
            // listener.
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyListener, context);
            volleyFeedLoader.setFollower(moduleId, type, followKey, followValue);
        }
    }

    /**
     * True for NEW_COMMENT, NEW_LIKE, or any key when comment_id is set. For example, a
     * MEMBERSHIP_MENTIONED in a comment counts, so openNotification also opens its comments.
     */
    public static boolean isCommentNotification(Notification notification) {
        return (notification != null && notification.objectReference != null && (notification.objectReference.messageKey == NotificationMessageKey.NEW_COMMENT || notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE || notification.objectReference.comment_id != null));
    }

    /**
     * Remove notification.
     */
    public static void cancelNotification(Context context, String community_id, String notification_id) {

        // Without both ids, the tag and id used by createNotification cannot be rebuilt, so
        // nothing is cancelled.
        if(community_id == null || notification_id == null) {
            return;
        }

        // Must match createNotification: the same tag and the hashCode of the same id string.
        int notificationId = notification_id.hashCode();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(community_id, notificationId);

        // getActiveNotifications exists only from API 23; on older versions the summary is left in
        // place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
            int notificationCount = 0;
            for (StatusBarNotification notification : activeNotifications) {
                // Counts this community's remaining items by tag, compared without regard to case,
                // and leaves out the summary's id 0.
                if(notification != null && StringHelper.equalsIgnoreCase(notification.getTag(), community_id) && notification.getId() != GROUP_SUMMARY_NOTIFICATION_ID){
                    notificationCount++;
                }
            }

            // Remove the group summary once no notifications of this community are left.
            if(notificationCount == 0){
                // For example, with two items left for community 'c1' the count is 2 and the
                // summary stays. Once the last one is cancelled the count is 0, and the summary
                // with tag 'c1' and id 0 is removed.
                manager.cancel(community_id, GROUP_SUMMARY_NOTIFICATION_ID);
            }
        }
    }

}
