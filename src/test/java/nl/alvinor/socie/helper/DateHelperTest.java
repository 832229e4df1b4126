/*
 * Checks DateHelper.formatDate in an English application context: today and tomorrow become words,
 * a date in this year drops the year, another year's date keeps it, and a DateTime with the time
 * flag adds the 24-hour time after "at".
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesAreTodayTomorrowOrTheDateWithTheYearWhenItIsNotThisYear() {
        LocalDate today = LocalDate.now();
        assertEquals("Today", DateHelper.formatDate(context, today));
        assertEquals("Tomorrow", DateHelper.formatDate(context, today.plusDays(1)));
        // Month m maps to 1 + (m + 5) % 12, six months on within 1 to 12; for example 2 gives 8
        // and 9 gives 3. The 15th of that month is never today or tomorrow, and the year stays the
        // current one.
        LocalDate halfAYearAway = new LocalDate(today.getYear(), 1 + (today.getMonthOfYear() + 5) % 12, 15);
        assertEquals("15 " + halfAYearAway.monthOfYear().getAsText(Locale.ENGLISH), DateHelper.formatDate(context, halfAYearAway));
        assertEquals("3 March 2001", DateHelper.formatDate(context, new LocalDate(2001, 3, 3)));
        assertEquals("3 March 2001 at 14:05", DateHelper.formatDate(context, new DateTime(2001, 3, 3, 14, 5), true));
    }
}
