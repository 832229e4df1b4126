/*
 * A txtBlue foreground-colour span that also carries the membership it tags. getSpannable is the
 * only way to create one, and it covers the member's full name exactly with the span. The editor
 * and helper find mentions by locating these spans and reading back their membership.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;

public final class TagSpan extends ForegroundColorSpan {

    private final AppendedMembership membership;

    public static Spannable getSpannable(Context context, AppendedMembership membership) {
        TagSpan span = new TagSpan(context, membership);
        String name = MembershipHelper.getFullName(context, membership);
        Spannable spannable = new SpannableString(name);
        // With exclusive edges, text typed right before or after the name is not absorbed into the
        // tag.
        spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private TagSpan(Context context, AppendedMembership membership) {
        super(ContextCompat.getColor(context, R.color.txtBlue));

        this.membership = membership;
    }

    /**
     * Read by TagHelper to collect mentioned membership ids.
     */
    public AppendedMembership getMembership() {
        return membership;
    }
}
