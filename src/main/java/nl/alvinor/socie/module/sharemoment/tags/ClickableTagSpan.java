/*
 * Turns a member into text that shows their full name, clickable as a whole and drawn in a given
 * colour. Tapping it opens that membership.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;

public final class ClickableTagSpan extends ClickableSpan {
	private final AppendedMembership membership;
	private final int textColor;

	public static Spannable getSpannable(Context context, AppendedMembership membership, int textColor) {
		// The private constructor makes this factory the only way to create the span.
		ClickableSpan clickableTagSpan = new ClickableTagSpan(membership, textColor);
		String string = MembershipHelper.getFullName(context, membership);
		Spannable spannableString = new SpannableString(string);
		// The span covers the whole name, and its exclusive bounds keep text typed at either edge
		// out of it.
		spannableString.setSpan(clickableTagSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private ClickableTagSpan(AppendedMembership membership, int textColor) {
		this.textColor = textColor;
		this.membership = membership;
	}

	@Override
	public void onClick(@NonNull View view) {
		MembershipHelper.openMembership(view.getContext(), membership);
	}

	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		// Only the colour is set. super is not called, so the default link colour and underline
		// are not applied.
		ds.setColor(textColor);
	}
}
