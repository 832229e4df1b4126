/*
 * Converts between editor text carrying TagSpans and a stored form where each mention is the
 * placeholder "@[i]", with i indexing a parallel membership array. getTextWithTagPlaceholders and
 * getMentionedMembershipIds run the same getSpans query over the whole text, so placeholder i and
 * id i refer to the same span. The two getTextWithTagSpans overloads and
 * getEditableTextWithTagSpans reverse the conversion. They produce display spans or editable
 * TagSpans depending on where the text will be shown.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.nested.KeyId;

public final class TagHelper {

    private TagHelper() {
    }

    public static CharSequence getTextWithTagPlaceholders(Spanned spanned) {
        Editable editable = new SpannableStringBuilder(spanned);
        TagSpan[] spans = spanned.getSpans(0, spanned.length(), TagSpan.class);
        for (int i = 0; i < spans.length; i++) {
            TagSpan tagSpan = spans[i];
            // Offsets are read from the editable after each replacement, since earlier ones shift
            // later text. Three tags become "@[0]", "@[1]", "@[2]".
            editable.replace(editable.getSpanStart(tagSpan), editable.getSpanEnd(tagSpan), "@[" + i + "]");
        }

        return editable;
    }

    public static CharSequence getTextWithTagSpans(Context context, CharSequence text, AppendedMembership... mentions) {
        // Uses txtBlue as the default mention colour.
        return getTextWithTagSpans(context, text, mentions, context.getResources().getColor(R.color.txtBlue));
    }

    public static CharSequence getTextWithTagSpans(Context context, CharSequence text, AppendedMembership[] mentions, int textColor) {
        // A null array returns the text unchanged.
        if (mentions != null) {
            Editable editable = new SpannableStringBuilder(text);

            for (int i = 0; i < mentions.length; i++) {
                AppendedMembership mention = mentions[i];

                // Only the first "@[i]" is replaced, and a missing placeholder is skipped. The
                // closing ']' keeps "@[1]" from matching "@[10]".
                int start = editable.toString().indexOf("@[" + i + "]");
                if (start >= 0) {
                    editable.replace(start, editable.toString().indexOf(']', start) + 1, ClickableTagSpan.getSpannable(context, mention, textColor));
                }
            }

            return editable;
        } else {
            return text;
        }
    }

    public static CharSequence getEditableTextWithTagSpans(Context context, CharSequence text, AppendedMembership... mentions) {
        if (mentions != null) {
            Editable editable = new SpannableStringBuilder(text);

            for (int i = 0; i < mentions.length; i++) {
                AppendedMembership mention = mentions[i];

                int start = editable.toString().indexOf("@[" + i + "]");
                if (start >= 0) {
                    // Inserts TagSpans so the result can be edited in TagEditTextView and read
                    // back by getMentionedMembershipIds.
                    editable.replace(start, editable.toString().indexOf(']', start) + 1, TagSpan.getSpannable(context, mention));
                }
            }

            return editable;
        } else {
            return text;
        }
    }

    public static List<KeyId> getMentionedMembershipIds(Spanned spanned) {
        List<KeyId> membershipIds = new ArrayList<>();
        TagSpan[] spans = spanned.getSpans(0, spanned.length(), TagSpan.class);
        // One id per span in span order, with duplicates kept.
        for (TagSpan span : spans) {
            KeyId keyId = new KeyId();
            keyId.set_id(span.getMembership()._id);
            membershipIds.add(keyId);
        }
        return membershipIds;
    }
}
