/*
 * Builds the styled one-line summary of a group's access and size. Example: a joinable group with
 * 5 members gives a globe glyph, a space, the public-access text, the separator, and the members
 * text formatted with 5.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;

import androidx.core.content.res.ResourcesCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.AppendedGroup;

public final class GroupsViewHelper {

    private static final int ICON_SIZE_DP = 12;

    private GroupsViewHelper() {
    }

    public static CharSequence getCanJoinMembershipCountText(Context context, AppendedGroup group) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // The glyph is added only on API 28 and up, where TypefaceSpan accepts a Typeface. Older
        // devices get the text without an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface fontAwesomeSolid = ResourcesCompat.getFont(context, R.font.fontawesome_solid);
            // ICON_SIZE_DP is turned into a pixel size, because AbsoluteSizeSpan with an int size
            // uses pixels.
            int sizePixels = ContextHelper.getDimensionPixelSize(context, ICON_SIZE_DP);
            int faIcon = group.canJoin ? R.string.fa_globe_europe : R.string.fa_lock;
            SpannableString spannableString = new SpannableString(context.getString(faIcon));
            spannableString.setSpan(new AbsoluteSizeSpan(sizePixels), 0, spannableString.length(), 0);
            spannableString.setSpan(new TypefaceSpan(fontAwesomeSolid), 0, spannableString.length(), 0);
            spannableStringBuilder.append(spannableString);
        }

        int accessStringId = group.canJoin ? R.string.common_public_access : R.string.common_private_access;

        // The space is needed only after a glyph, so on older devices the text starts directly
        // with the access label.
        if (spannableStringBuilder.length() > 0) {
            spannableStringBuilder.append(" ");
        }
        spannableStringBuilder.append(context.getString(accessStringId));

        spannableStringBuilder.append(context.getString(R.string.common_separate_dot, "", ""));

        String membershipCountText;
        // Only exactly 1 uses the singular text. 0 and all larger counts use the plural text with
        // the number.
        if (group.membershipCount == 1) {
            membershipCountText = context.getString(R.string.common_member_single);
        } else {
            membershipCountText = context.getString(R.string.common_members_many, String.valueOf(group.membershipCount));
        }
        spannableStringBuilder.append(membershipCountText);

        return spannableStringBuilder;
    }

}
