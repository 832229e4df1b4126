/*
 * Keeps every ForegroundColorSpan in the edited text at the length it had when first seen, so
 * typing inside or next to a coloured mention cannot grow or shrink it. Lengths are stored per
 * span object in a map that keeps its entries for as long as the watcher lives.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.adapter.TextWatcherAdapter;

public class KeepMentionSpanLengthFixedTextWatcher extends TextWatcherAdapter {

	private final Map<Object, Integer> spanLengths = new HashMap<>();

	@Override
	public void onTextChanged(@NonNull CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (text instanceof Spannable) {
			Spannable spannable = (Spannable) text;

			int length = spannable.length();
			ForegroundColorSpan[] colorSpansOnEntireSpannable = spannable.getSpans(0, length, ForegroundColorSpan.class);

			for (ForegroundColorSpan colorSpan : colorSpansOnEntireSpannable) {

				int spanStart = spannable.getSpanStart(colorSpan);
				int spanEnd = spannable.getSpanEnd(colorSpan);
				int spanLength = spanEnd - spanStart;

				// E.g. a span first seen as 0..5 that grows to 0..7 after typing is reset to 0..5.
				// One that shrinks to 0..4 is stretched back to 0..5 if the text is long enough.
				if (spanLengths.containsKey(colorSpan)) {
					Integer currentLength = spanLengths.get(colorSpan);
					if (currentLength != null && currentLength != spanLength) {
						int currentSpanEnd = spanStart + currentLength;
						// If the recorded length would run past the end of the text, the span is
						// left as it is.
						if (currentSpanEnd <= spannable.length()) {
							spannable.removeSpan(colorSpan);
							spannable.setSpan(colorSpan, spanStart, currentSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				} else {
					// The first length seen for a span becomes its fixed length.
					spanLengths.put(colorSpan, spanLength);
				}
			}
		}
	}
}
