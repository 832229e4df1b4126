/*
 * Static helpers for showing events. They pick a page's calendar color, decide whether an event
 * counts as all day or is visible on a given day, and format the begin and end times as text for
 * list or calendar mode. They also resolve a primary image URL, find a member's presence category
 * in a group, check registration rights and count events from a given start. Times use Joda
 * DateTime, and day comparisons go through year plus day-of-year or start-of-day millis. The class
 * keeps no state and cannot be instantiated.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.ReadableInstant;

public final class EventHelper {

    /**
     * Color used by getCalendarColor when pageId is null.
     */
    public final static int ALL_UNITED_COLOR = R.color.btnPrimaryRed;

    /**
     * getCalendarColor falls back to the first entry for pages without a color of their own.
     */
    private final static int[] pageColors = {
            R.color.btnPrimaryBlue,
            R.color.btnPrimaryYellow,
            R.color.btnPrimaryGreen,
            R.color.bgTerracotta,
            R.color.bg_label_purple,
    };

    private EventHelper() {
    }

    /**
     * Returns 0 when context is null. A non-empty page color string goes to Color.parseColor, for
     * example "#3366FF", which throws on a malformed value. Otherwise a null pageId gives
     * ALL_UNITED_COLOR and any other id gives pageColors[0].
     */
    public static int getCalendarColor(Context context, String pageId) {
        if (context == null)
            return 0;

        Page page = DataController.getInstance().getPage(pageId);
        if (page != null) {
            String color = page.getColor();
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }
        }

        int defaultColor = pageColors[0];
        int colorRes = pageId == null ? ALL_UNITED_COLOR : defaultColor;
        return context.getResources().getColor(colorRes);
    }

    public static boolean isAllDayLong(DateTime begin, DateTime end) {
        return isAllDayLong(begin, end, null);
    }

    /**
     * Example: begin 00:00 and end 23:59, on any dates, gives true. Otherwise, begin on Monday,
     * end on Wednesday and display on Tuesday gives true, but display on Monday or Wednesday gives
     * false because both comparisons are strict.
     */
    public static boolean isAllDayLong(DateTime begin, DateTime end, DateTime displayDate) {
        // If event takes full day
        if (begin.getHourOfDay() == 0 && begin.getMinuteOfHour() == 0 &&
                end.getHourOfDay() == 23 && end.getMinuteOfHour() == 59) {
            return true;
        }

        // If event begins before and ends after the display date
        if (displayDate != null) {
            return begin.withTimeAtStartOfDay().isBefore(displayDate.withTimeAtStartOfDay()) && end.withTimeAtStartOfDay().isAfter(displayDate.withTimeAtStartOfDay());
        }

        return false;
    }

    /**
     * Calendar mode is on when displayDate is given. Its special cases run first, and anything
     * they don't resolve falls through to the list formatting at the end.
     */
    public static String getDisplayDateTime(Context context, Event event, DateTime displayDate) {
        DateTime begin = new DateTime(event.getBeginDate());

        // When there is no endDate, only the time is shown
        if (event.getEndDate() == null) {
            return begin.toString("HH:mm");
        }

        DateTime end = new DateTime(event.getEndDate());

        // When begin time and end time are equal
        if (begin.isEqual(end)) {
            return context.getString(R.string.common_starts_at, end.toString("HH:mm"));
        }

        boolean calendarMode = displayDate != null;
        // Unlike isAllDayLong, this also accepts an end at 00:00. So 1 Mar 00:00 to 2 Mar 00:00
        // (24 hours) gives the all-day string.
        boolean isAllDayLong = (end.getHourOfDay() == 23 && end.getMinuteOfHour() == 59) || (end.getHourOfDay() == 0 && end.getMinuteOfHour() == 0);
        // Whole hours, truncated. 00:00 to 23:59 gives 23, and 1 Mar 00:00 to 3 Mar 23:59 gives
        // 71, so it prints "1 March" and "3 March" joined by the dash resource.
        int totalHoursBetweenBeginAndEnd = Hours.hoursBetween(begin, end).getHours();
        boolean isSameDay = begin.getYear() == end.getYear() && begin.getDayOfYear() == end.getDayOfYear();
        boolean isBeginAtMidnight = begin.getHourOfDay() == 0 && begin.getMinuteOfHour() == 0;

        if (calendarMode) {
            // Check if all events lasts a day or more
            if (isAllDayLong && isBeginAtMidnight) {
                if (totalHoursBetweenBeginAndEnd <= 24) {
                    return context.getString(R.string.events_all_day);
                }

                return context.getString(R.string.common_separate_dash, begin.toString("d MMMM"), end.toString("d MMMM"));
            }

            if (isSameDay) {
                return context.getString(R.string.common_separate_dash, begin.toString("HH:mm"), end.toString("HH:mm"));
            } else if (totalHoursBetweenBeginAndEnd <= 24) {
                return context.getString(R.string.common_separate_dash, begin.toString("d MMMM HH:mm"), end.toString("d MMMM HH:mm"));
            }

            // Events over 24 hours that don't start at midnight show the begin time on their first
            // day and "until" plus the end time on their last day. Days in between use the list
            // format below.
            if (begin.getYear() == displayDate.getYear() && begin.getDayOfYear() == displayDate.getDayOfYear()) {
                return begin.toString("HH:mm");
            } else if (end.getYear() == displayDate.getYear() && end.getDayOfYear() == displayDate.getDayOfYear()) {
                return context.getString(R.string.common_separate_space, context.getString(R.string.common_until), end.toString("HH:mm"));
            }
        }

        // Check if all events lasts a day or more
        if (isAllDayLong && isBeginAtMidnight) {
            if (totalHoursBetweenBeginAndEnd <= 24) {
                return context.getString(R.string.events_all_day);
            }

            return context.getString(R.string.common_separate_dash, begin.toString("d MMMM"), end.toString("d MMMM"));
        } else if (isSameDay) {
            // On a single day the date is shown once. For example, begin 5 May 10:00 and end 5 May
            // 12:00 give "5 May 10:00" and "12:00" joined by a dash.
            return context.getString(R.string.common_separate_dash, begin.toString("d MMMM HH:mm"), end.toString("HH:mm"));
        } else {
            return context.getString(R.string.common_separate_dash, begin.toString("d MMMM HH:mm"), end.toString("d MMMM HH:mm"));
        }
    }

    /**
     * Falls back to the large URL of the first image's id when the event has no image URL. It
     * returns the empty or null value unchanged if neither exists.
     */
    public static String getPrimaryImageUrl(Context context, Event event) {
        String imageUrl = event.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            List<KeyId> images = event.getImages();
            if (images != null && images.size() > 0) {
                String imageId = images.get(0).get_id();
                if (!TextUtils.isEmpty(imageId)) {
                    imageUrl = ImageHelper.getLargeImageById(context, imageId);
                }
            }
        }
        return imageUrl;
    }

    /**
     * Returns the category of the first group membership whose id matches case-insensitively and
     * has a non-empty category, or null.
     */
    public static String getUserPresenceStatus(Group group, String membershipId) {
        if (group != null && membershipId != null) {
            List<GroupMembership> groupMemberships = group.getGroupMemberships();
            if (groupMemberships != null) {
                for (GroupMembership gm : groupMemberships) {
                    if (gm != null && membershipId.equalsIgnoreCase(gm.get_id())) {
                        String category = gm.getCategory();
                        if (!TextUtils.isEmpty(category)) {
                            return category;
                        }
                    }
                }
            }
        }
        return null;
    }

    // Returns if the display date lies within the event's days, except for events of at most 24 hours on days after their begin
    public static boolean isVisibleOnDate(DateTime beginDate, DateTime endDate, DateTime displayDate) {
        // Without an end date, only the begin day counts.
        if (endDate == null) {
            return beginDate.getYear() == displayDate.getYear() && beginDate.getDayOfYear() == displayDate.getDayOfYear();
        }

        long beginMidnight = beginDate.withTimeAtStartOfDay().getMillis();
        long endMidnight = endDate.withTimeAtStartOfDay().getMillis();
        long selectedMidnight = displayDate.withTimeAtStartOfDay().getMillis();

        // Example: an event from 1 Mar 20:00 to 2 Mar 02:00 lasts 6 hours. A displayDate of 2 Mar
        // 10:00 gives 14 hours after begin, so the result is false. hoursBetweenBegin uses
        // displayDate's time of day, so a display time 2 or more hours after begin on the begin
        // day is also false.
        if (beginMidnight <= endMidnight && endMidnight >= selectedMidnight && beginMidnight <= selectedMidnight) {
            int hoursBetweenBegin = Hours.hoursBetween(beginDate, displayDate).getHours();
            int hoursBetweenEnd  = Hours.hoursBetween(beginDate, endDate).getHours();
            return hoursBetweenBegin <= 0 || hoursBetweenEnd > 24;
        }

        return false;
    }

    public static boolean canMembershipRegister(String membershipId, Event.Registration registration) {
        // A null registration or a null allowed list lets anyone register. Otherwise membershipId
        // must equal an entry exactly.
        return registration == null || registration.allowedMembershipIds == null || Arrays.asList(registration.allowedMembershipIds).contains(membershipId);
    }

    /**
     * Counts non-null events whose begin is at or after beginDateTime, including equal instants. A
     * null beginDateTime gives 0 without iterating.
     */
    public static int getCountAfterDateTime(Iterable<Event> events, ReadableInstant beginDateTime) {
        int count = 0;
        if (beginDateTime != null) {
            for (Event e : events) {
                if (e != null && e.getBeginDateTime() != null && !e.getBeginDateTime().isBefore(beginDateTime)) {
                    count++;
                }
            }
        }
        return count;
    }
}
