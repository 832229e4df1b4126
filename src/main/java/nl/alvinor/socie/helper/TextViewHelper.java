/*
 * Sets text on TextViews with extra behaviour: a shortened form ending in a clickable "Show more"
 * link, HTML-rendered and linkified text, soft keyboard control, stripping of typed styling, and
 * touch handling for scrolling inside a scroll view. The show-more overloads all end in the
 * five-argument version. That version sets the full text first, then rebuilds it after layout in a
 * posted runnable. The linkified overloads default render and removeUnderscores to false and end
 * in the four-argument version.
 */
package nl.alvinor.socie.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.module.sharemoment.tags.TagSpan;
import nl.alvinor.socie.util.HtmlImageGetter;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.SearchEditText;

public final class TextViewHelper {
    private TextViewHelper() {
    }

    /**
     * CRLF and LFCR pairs are tried before a lone CR or LF, so each pair becomes one <br/> rather
     * than two.
     */
    private static final Pattern NEW_LINE_PATTERN = Pattern.compile("(\r\n|\n\r|\r|\n)");

    public static void setShowMoreText(TextView textView, CharSequence rawText, int maxLines) {
        // By default a click expands the view to the full text with no line limit.
        setShowMoreText(textView, rawText, maxLines, v -> {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setText(rawText);
        });
    }

    public static void setShowMoreText(TextView textView, CharSequence rawText, int maxLines, View.OnClickListener onClickListener) {
        setShowMoreText(textView, rawText, maxLines, onClickListener, false);
    }

    @SuppressLint("DefaultLocale")
    public static void setShowMoreText(TextView textView, CharSequence rawText, int maxLines, View.OnClickListener onClickListener, boolean ignoreLinks) {
        // The full text is set with the line cap so a layout exists to measure; the actual
        // shortening waits for the posted runnable, when getLayout can be read.
        textView.setMaxLines(maxLines);
        textView.setText(rawText);

        textView.post(() -> {
            if (textView.getLineCount() > maxLines) {
                // Keeps the text up to the end of the line before the last visible one (line index
                // maxLines - 2); the last visible line is handled separately so it can be cut to
                // make room for the suffix.
                CharSequence text = rawText.subSequence(0, Math.min(rawText.length(), textView.getLayout().getLineEnd(maxLines - 1            - 1)));
                String readmore = "\u2026 " + "Show more";

                // Raw characters of the last visible line, with both indices clamped to the length
                // of rawText.
                CharSequence lastLineRaw = rawText.subSequence(
                        Math.min(rawText.length(), textView.getLayout().getLineStart(maxLines - 1)),
                        Math.min(rawText.length(), textView.getLayout().getLineEnd(maxLines - 1))
                );

                int lastLineWidth = getTextWidth(textView, lastLineRaw);
                int readmoreSize  = getTextWidth(textView, readmore);

                Pattern pattern = Pattern.compile("\\s+");

                // Drops the last word until line plus suffix fits the view width. For example,
                // "see you at the match" is cut at its last whitespace to "see you at the" and
                // measured again; a line with no whitespace loses one trailing character per pass.
                while (lastLineWidth + readmoreSize > textView.getWidth()) {
                    Matcher matcher = pattern.matcher(lastLineRaw);
                    int startIndex = Math.max(0, lastLineRaw.length() - 1);

                    // Find the start of the last whitespace in the line
                    while (matcher.find()) {
                        startIndex = matcher.start();
                    }

                    lastLineRaw = lastLineRaw.subSequence(0, startIndex);

                    lastLineWidth  = getTextWidth(textView, lastLineRaw);
                }

                // Removes whitespace left at the cut point.
                lastLineRaw = lastLineRaw.toString().trim();

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (onClickListener != null) {
                            onClickListener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Draws the suffix in the link color with an underline so it reads as a
                        // link.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(true);
                    }
                };

                SpannableStringBuilder builder = new SpannableStringBuilder(text).append(lastLineRaw).append(readmore);
                // The span covers the last nine characters, which are exactly "Show more"; the
                // ellipsis and space stay unstyled.
                builder.setSpan(clickableSpan, builder.length() - 9, builder.length(), 0);

                // The cap is lifted because the builder already holds only the shortened text, and
                // keeping it could clip the suffix.
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setText(builder);

                // A ClickableSpan only receives taps through LinkMovementMethod, so with
                // ignoreLinks set the suffix reacts only if a movement method is set elsewhere.
                if (!ignoreLinks) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
    }

    /**
     * Width in pixels from the paint's text bounds, rounded up.
     */
    private static int getTextWidth(TextView textView, CharSequence text) {
        Rect bounds = new Rect();
        TextPaint textPaint = textView.getPaint();
        textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
        return (int) Math.ceil(bounds.width());
    }

    public static void showKeyboard(final TextView textView) {
        textView.requestFocus();
        // Posted so the input method is asked only after the focus request has been handled.
        textView.post(() -> {
            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textView, 0);
        });
    }

    public static void showHideKeyboard(final TextView editText, boolean show) {
        if (editText != null) {
            if (show) {
                showKeyboard(editText);
            } else {
                Util.hideKeyboard(editText);
            }
        }
    }

    public static void showHideKeyboard(final SearchEditText searchEditText, boolean show) {
        if (searchEditText != null) {
            if (show) {
                // For a SearchEditText, showing only requests focus; no explicit showSoftInput
                // call is made here.
                searchEditText.requestFocus();
            } else {
                Util.hideKeyboard(searchEditText);
            }
        }
    }

    public static void setLinkifiedText(TextView textView, CharSequence text) {
        setLinkifiedText(textView, text, false);
    }

    public static void setLinkifiedText(TextView textView, CharSequence text, boolean render) {
        setLinkifiedText(textView, text, render, false);
    }

    public static void setLinkifiedText(TextView textView, CharSequence text, boolean render, boolean removeUnderscores) {
        if (text != null) {
            HtmlImageGetter htmlImageGetter = render
                    ? new HtmlImageGetter(textView)
                    : null;
            // Raw line breaks become <br/> before parsing, since HTML parsing treats them as
            // whitespace. Images are fetched through HtmlImageGetter only when render is true.
            Spanned textSpanned = Html.fromHtml(NEW_LINE_PATTERN.matcher(text).replaceAll("<br/>"), htmlImageGetter, null);
            SpannableString spannableString = new SpannableString(textSpanned);
            // Linkify clears existing URLSpans from the spannable before adding detected links,
            // which is why the HTML links are copied back below.
            Linkify.addLinks(spannableString, Linkify.ALL);

            // Keep the links from the HTML next to the linkified ones
            URLSpan[] spans = textSpanned.getSpans(0, textSpanned.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = textSpanned.getSpanStart(span);
                int end = textSpanned.getSpanEnd(span);
                // Offsets from textSpanned are valid here because spannableString holds the same
                // characters.
                spannableString.setSpan(span, start, end, 0);
                // When text underlining should be removed, give the links the default text color
                if (removeUnderscores) {
                    spannableString.setSpan(new ForegroundColorSpan(textView.getTextColors().getDefaultColor()), start, end, 0);
                }
            }

            textView.setText(spannableString);
            // When removeUnderscores is set no movement method is attached, so the links are shown
            // but not made tappable by this call.
            if (!removeUnderscores) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // Null text clears the view.
            textView.setText(text);
        }
    }

    /**
     * Remove all character styling except tags from the text of the TextView
     */
    public static void disableStyling(TextView textView) {
        textView.addTextChangedListener(new DisableStylingTextWatcher());
    }

    /**
     * Enable scrolling inside textview which is inside an scrollview
     */
    public static void enableScrollingInsideScrollView(TextView textView) {
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On touch down the parent is told not to intercept, so the drag scrolls this
                // view; returning false still lets the TextView handle the event.
                textView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    private static class DisableStylingTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every CharacterStyle span except TagSpan is removed after each edit, for example
            // bold or color carried in by pasted text.
            for (CharacterStyle style : s.getSpans(0, s.length(), CharacterStyle.class)) {
                if (!(style instanceof TagSpan)) {
                    s.removeSpan(style);
                }
            }
        }
    }
}
