/*
 * Small text helpers: joining two strings with a line break, formatting seconds as m:ss, building
 * a YouTube embed URL, checking URLs, capitalizing, linkifying, checking for blank text and
 * comparing strings null-safely.
 */
package nl.alvinor.socie.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringHelper {
    private StringHelper() {
    }

    public static String addLineBreak(String one, String two) {
        // Traces: ("a ", "b ") gives "a \nb", ("a ", "") gives "a ", ("", " b") gives "b", and
        // (null, null) gives "".
        if ((one != null && one.length() != 0) || two == null) {
            if ((two == null || two.length() == 0) && one != null) {
                return one.trim();
            } else {
                return two != null ? one + "\n" + two.trim() : "";
            }
        } else {
            return two.trim();
        }
    }

    /**
     * Minutes are not wrapped into hours. For example, 3725 gives 5 seconds and (3725 − 5) / 60 =
     * 62 minutes, so the result is "62:05".
     */
    public static String durationToTime(int duration) {
        if (duration == 0) {
            return "0:00";
        } else if (duration < 10) {
            return "0:0" + duration;
        } else if (duration < 60) {
            return "0:" + duration;
        } else {
            //TODO: runtime longer than an hour.
            int seconds = duration % 60;
            duration = (duration - seconds) / 60;
            if (seconds < 10) {
                return duration + ":0" + seconds;
            } else {
                return duration + ":" + seconds;
            }
        }
    }

    public static String getYouTubeUrl(String url) {
        // Captures the id after "v/" or "V/", "be/", "?v=" or "&v=", or "embed/". The lookbehinds
        // take up no characters, so group(0) holds only the id, made of word characters and
        // hyphens. For example, ".../be/abc-1" gives ".../embed/abc-1?fullscreen=1&showinfo=0". A
        // URL that does not match is returned unchanged.
        String pattern = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find() && !TextUtils.isEmpty(matcher.group(0))) {
            return "https://www.youtube.com/embed/" + matcher.group(0) + "?fullscreen=1&showinfo=0";
        }

        return url;
    }

    public static boolean isValidUrl(String url) {
        try {
            // The string must parse as an absolute URL and also convert to a URI. Any exception,
            // including one from a null input, gives false.
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static CharSequence capitalize(CharSequence sequence) {
        if (sequence != null && sequence.length() > 0) {
            // A SpannableStringBuilder is changed in place and keeps its spans. Other types get a
            // new String built from the text, without spans. For example, "hello" gives "Hello".
            if (sequence instanceof SpannableStringBuilder) {
                SpannableStringBuilder stringBuilder = (SpannableStringBuilder) sequence;
                stringBuilder.replace(0, 1, String.valueOf(Character.toTitleCase(stringBuilder.charAt(0))));
                return stringBuilder;
            } else {
                return String.valueOf(Character.toTitleCase(sequence.charAt(0))) + sequence.subSequence(1, sequence.length());
            }
        } else {
            return sequence;
        }
    }

    public static CharSequence getLinkifiedText(CharSequence text) {
        if (text == null) {
            return null;
        }

        Spannable spannable = new SpannableString(text);
        // Adds link spans for every pattern type that Linkify.ALL covers, on a new
        // SpannableString, so the input is left unchanged.
        Linkify.addLinks(spannable, Linkify.ALL);

        return spannable;
    }

    public static boolean isBlank(CharSequence sequence) {
        // Text made only of whitespace also counts as blank.
        return sequence == null || sequence.toString().trim().isEmpty();
    }

    public static boolean equalsIgnoreCase(String anotherString1, String anotherString2) {
        // Two nulls count as equal. A single null counts as unequal, because
        // String.equalsIgnoreCase(null) returns false.
        return (anotherString1 == null && anotherString2 == null) || (anotherString1 != null && anotherString1.equalsIgnoreCase(anotherString2));
    }
}
