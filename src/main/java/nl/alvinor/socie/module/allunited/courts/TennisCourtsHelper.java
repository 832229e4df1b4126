/*
 * Static helpers that format tennis court data for display: a court name with its group name
 * styled by spans, a weekday-plus-time range, a count of null memberships, and a slot's duration
 * measured against the slot that follows it in a list. Null model arguments yield unstyled, empty
 * or zero results rather than errors.
 */
package nl.alvinor.socie.module.allunited.courts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

public final class TennisCourtsHelper {

    private TennisCourtsHelper() {

    }

    public static SpannableString getCourtNameGroupName(Context context, String courtName, String groupName) {
        String fullName = context.getResources().getString(R.string.common_separate_round_brackets, courtName, groupName);
        SpannableString spannable = new SpannableString(fullName);

        // The spans assume the formatted text starts with courtName. From Android P onward, where
        // TypefaceSpan accepts a Typeface, the name gets the medium typeface, and all text after
        // it gets the secondary colour. A null courtName leaves the text unstyled.
        if (courtName != null) {
            int fontColor = context.getResources().getColor(R.color.txtSecondary);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                spannable.setSpan(new TypefaceSpan(typeface), 0, courtName.length(), 0);
            }

            spannable.setSpan(new ForegroundColorSpan(fontColor), courtName.length(), spannable.length(), 0);
        }

        return spannable;
    }

    /**
     * Each null entry counts as one and non-null entries are ignored, so [m, null, null] gives 2;
     * a null iterable gives 0.
     */
    public static int getGuestAmount(Iterable<AppendedMembership> memberships) {
        if (memberships == null) {
            return 0;
        }

        int amount = 0;

        for (AppendedMembership membership : memberships) {
            if (membership == null) {
                amount++;
            }
        }

        return amount;
    }

    /**
     * Builds "<Weekday> <begin>", plus " - <end>" when endDate is set, using the locale's short
     * time format. Without beginDate the result stays empty even if endDate is given.
     */
    public static SpannableStringBuilder getBeginEndDateText(Context context, DateTime beginDate, DateTime endDate) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");

        if (beginDate != null) {
            LocalDate date = beginDate.toLocalDate();
            spannableStringBuilder.append(StringHelper.capitalize(DateHelper.getDayOfWeek(context, date)));
            spannableStringBuilder.append(" ").append(beginDate.toString(DateTimeFormat.shortTime()));

            if (endDate != null) {
                spannableStringBuilder.append(" - ").append(endDate.toString(DateTimeFormat.shortTime()));
            }
        }

        return spannableStringBuilder;
    }

    /**
     * Finds slotKey by md5slotkey and takes the entry right after the match; with several matches
     * the last one wins, because the loop never stops early. The result is the minutes from
     * slotKey's beginDate to that successor's beginDate, so 10:00 to 10:45 gives 45. When there is
     * no successor or either beginDate is missing, slotKey.duration is returned unchanged.
     */
    public static int getSlotKeyVisibleDuration(TennisCourtSlotKey slotKey, List<TennisCourtSlotKey> slotKeys) {
        if (slotKey == null || slotKeys == null) {
            return 0;
        }

        TennisCourtSlotKey matchingSlotKey = null;

        // Stopping at size() - 1 keeps i + 1 in range, so a match on the last entry has no
        // successor and is ignored.
        for (int i = 0; i < slotKeys.size() - 1; i++) {
            TennisCourtSlotKey checkingSlotKey = slotKeys.get(i);

            if (checkingSlotKey != null && checkingSlotKey.md5slotkey != null && checkingSlotKey.md5slotkey.equalsIgnoreCase(slotKey.md5slotkey)) {
                matchingSlotKey = slotKeys.get(i + 1);
            }
        }

        int duration = slotKey.duration;

        if (slotKey.beginDate != null && matchingSlotKey != null && matchingSlotKey.beginDate != null) {
            duration = Minutes.minutesBetween(slotKey.beginDate, matchingSlotKey.beginDate).getMinutes();
        }

        return duration;
    }
}
