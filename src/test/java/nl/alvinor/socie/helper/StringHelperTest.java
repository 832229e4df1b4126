/*
 * Checks three StringHelper conversions: seconds shown as minutes and zero-padded seconds; two
 * address lines trimmed and joined with a newline, with blank or null lines dropped; and a short
 * YouTube link turned into an embed URL, while other links pass through unchanged.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    @Test
    public void durationToTimeShowsMinutesAndPaddedSeconds() {
        assertEquals("0:00", StringHelper.durationToTime(0));
        assertEquals("0:07", StringHelper.durationToTime(7));
        assertEquals("0:42", StringHelper.durationToTime(42));
        // 125 seconds is 2 minutes with 5 seconds left over, and the 5 is padded to 05.
        assertEquals("2:05", StringHelper.durationToTime(125));
        // Minutes are neither padded nor capped, so 630 seconds gives 10:30.
        assertEquals("10:30", StringHelper.durationToTime(630));
    }

    @Test
    public void addLineBreakJoinsOnlyPresentLines() {
        assertEquals("Main street 1\n1234 AB Town", StringHelper.addLineBreak("Main street 1", " 1234 AB Town "));
        assertEquals("Main street 1", StringHelper.addLineBreak(" Main street 1 ", ""));
        assertEquals("1234 AB Town", StringHelper.addLineBreak(null, "1234 AB Town "));
    }

    @Test
    public void youTubeLinksBecomeEmbedUrls() {
        assertEquals("https://www.youtube.com/embed/abc-123?fullscreen=1&showinfo=0",
                StringHelper.getYouTubeUrl("https://youtu.be/abc-123"));
        assertEquals("https://example.org/video", StringHelper.getYouTubeUrl("https://example.org/video"));
    }
}
