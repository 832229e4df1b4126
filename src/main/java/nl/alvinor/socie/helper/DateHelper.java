package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Years;
import org.joda.time.format.PeriodFormat;

import java.util.Date;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Module;

public final class DateHelper {

    private static final String TIME_PATTERN = "HH:mm";
    private static final String DATE_PATTERN = "d MMMM";
    private static final String DATE_YEAR_PATTERN = "d MMMM yyyy";
    private static final String DAY_OF_WEEK_PATTERN = "EEEE";

    private DateHelper() {
    }

    /**
     * "today", "tomorrow" or the date, e.g. "3 March" (with the year when it is not this year).
     */
    public static String formatDate(Context context, LocalDate date) {
        if (date == null) {
            return null;
        }

        LocalDate today = LocalDate.now();
        if (date.equals(today)) {
            return context.getString(R.string.common_today);
        } else if (date.equals(today.plusDays(1))) {
            return context.getString(R.string.common_tomorrow);
        } else if (date.getYear() == today.getYear()) {
            return date.toString(DATE_PATTERN, getLocale(context));
        } else {
            return date.toString(DATE_YEAR_PATTERN, getLocale(context));
        }
    }

    public static String formatDate(Context context, DateTime dateTime) {
        return formatDate(context, dateTime, false);
    }

    /**
     * Like {@link #formatDate(Context, LocalDate)}, followed by "at HH:mm" when the time is shown.
     */
    public static String formatDate(Context context, DateTime dateTime, boolean showTime) {
        if (dateTime == null) {
            return null;
        }

        String date = formatDate(context, dateTime.toLocalDate());
        if (showTime) {
            return date + " " + context.getString(R.string.common_at) + " " + dateTime.toString(TIME_PATTERN);
        }
        return date;
    }

    /**
     * Date and time, e.g. "3 March 14:30" (with the year when it is not this year).
     */
    public static String getSimpleDateFormat(Context context, Date date) {
        if (date == null) {
            return "";
        }

        DateTime dateTime = new DateTime(date);
        return getDatePart(context, dateTime, false) + " " + dateTime.toString(TIME_PATTERN);
    }

    /**
     * Date without time, e.g. "3 March" (with the year when it is not this year).
     */
    public static String getDateNoTime(Context context, Date date) {
        return getDateNoTime(context, date, false);
    }

    /**
     * Date without time, e.g. "3 March 2021"; the year is always shown when showYear is true.
     */
    public static String getDateNoTime(Context context, Date date, boolean showYear) {
        if (date == null) {
            return "";
        }

        return getDatePart(context, new DateTime(date), showYear);
    }

    /**
     * Day of the week and date, e.g. "Monday 3 March".
     */
    public static String getDayDateMonth(Date date) {
        return new DateTime(date).toString(DAY_OF_WEEK_PATTERN + " " + DATE_PATTERN);
    }

    /**
     * Name of the day of the week, e.g. "Monday".
     */
    public static String dayOfTheWeek(Context context, Date date) {
        return new DateTime(date).toString(DAY_OF_WEEK_PATTERN, getLocale(context));
    }

    /**
     * "today", "tomorrow" or the name of the day of the week.
     */
    public static String getDayOfWeek(Context context, LocalDate date) {
        LocalDate today = LocalDate.now();
        if (date.equals(today)) {
            return context.getString(R.string.common_today);
        } else if (date.equals(today.plusDays(1))) {
            return context.getString(R.string.common_tomorrow);
        }
        return date.toString(DAY_OF_WEEK_PATTERN, getLocale(context));
    }

    /**
     * Time of the day, e.g. "14:30".
     */
    public static String getTimeOfDate(Date date) {
        if (date == null) {
            return "";
        }
        return new DateTime(date).toString(TIME_PATTERN);
    }

    public static boolean onSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        return new DateTime(first).toLocalDate().equals(new DateTime(second).toLocalDate());
    }

    /**
     * Start of the week (at midnight) of the day, the week starting on Monday.
     */
    public static DateTime getFirstDayOfWeek(DateTime day) {
        return getFirstDayOfWeek(day, DateTimeConstants.MONDAY);
    }

    /**
     * Start of the week (at midnight) of the day, the week starting on the first week day set for the module
     * (e.g. "SUNDAY"), or on Monday.
     */
    public static DateTime getFirstDayOfWeek(String moduleId, DateTime day) {
        int firstDayOfWeek = DateTimeConstants.MONDAY;

        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null && module.getPreferences() != null && module.getPreferences().getFirstWeekDay() != null) {
            firstDayOfWeek = getDayOfWeekNumber(module.getPreferences().getFirstWeekDay(), firstDayOfWeek);
        }

        return getFirstDayOfWeek(day, firstDayOfWeek);
    }

    /**
     * Name of the month, 0 being January.
     */
    public static String getMonthName(int month) {
        return new LocalDate(2000, month + 1, 1).toString("MMMM");
    }

    /**
     * Elapsed time of a duration in milliseconds, e.g. "01:25" or "1:02:05".
     */
    public static String getElapsedTime(long durationMillis) {
        return DateUtils.formatElapsedTime(durationMillis / DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Time until the date in its largest whole unit, e.g. "3 days", "5 hours" or "12 minutes".
     */
    public static String getTimeRemaining(Context context, Date endDate) {
        DateTime now = DateTime.now();
        DateTime end = new DateTime(endDate);
        if (end.isBefore(now)) {
            end = now;
        }

        Period period = new Period(now, end, PeriodType.dayTime());
        Period remaining;
        if (period.getDays() > 0) {
            remaining = Period.days(period.getDays());
        } else if (period.getHours() > 0) {
            remaining = Period.hours(period.getHours());
        } else {
            remaining = Period.minutes(period.getMinutes());
        }

        return PeriodFormat.wordBased(getLocale(context)).print(remaining);
    }

    public static int getAgeInFullYears(LocalDate birthDate) {
        return Years.yearsBetween(birthDate, LocalDate.now()).getYears();
    }

    private static String getDatePart(Context context, DateTime dateTime, boolean showYear) {
        if (showYear || dateTime.getYear() != DateTime.now().getYear()) {
            return dateTime.toString(DATE_YEAR_PATTERN, getLocale(context));
        }
        return dateTime.toString(DATE_PATTERN, getLocale(context));
    }

    private static DateTime getFirstDayOfWeek(DateTime day, int firstDayOfWeek) {
        LocalDate date = day.toLocalDate();
        int daysSinceFirstDay = (date.getDayOfWeek() - firstDayOfWeek + DateTimeConstants.DAYS_PER_WEEK) % DateTimeConstants.DAYS_PER_WEEK;
        return date.minusDays(daysSinceFirstDay).toDateTimeAtStartOfDay(day.getZone());
    }

    private static int getDayOfWeekNumber(String dayName, int defaultDay) {
        String[] dayNames = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
        for (int i = 0; i < dayNames.length; i++) {
            if (dayNames[i].equalsIgnoreCase(dayName.trim())) {
                return DateTimeConstants.MONDAY + i;
            }
        }
        return defaultDay;
    }

    private static Locale getLocale(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }
}
