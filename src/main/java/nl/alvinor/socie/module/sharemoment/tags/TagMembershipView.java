/*
 * A suggestion row for the mention dropdown built on the WidgetMembership layout. setTagMembership
 * stores the entry and the query, hands the membership to the base class, then redraws. The
 * member's name is drawn with the part matching the query in a medium weight. The sub label shows
 * the entry's title when it has one, and an admin icon shows for admin roles.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.MentionableMembershipResponse;
import nl.alvinor.socie.module.members.WidgetMembership;

public class TagMembershipView extends WidgetMembership {

    private final TextView nameTextView;
    private final View adminIconView;

    private String matchingText;
    private MentionableMembershipResponse mentionableMembership;

    public TagMembershipView(Context context) {
        super(context);

        // Not clickable, so taps are left to the dropdown list for item selection.
        setClickable(false);

        nameTextView = findViewById(R.id.name_text);
        adminIconView = findViewById(R.id.admin_icon_view);
    }

    public void setTagMembership(MentionableMembershipResponse mentionableMembership, String matchingText) {
        // Stored first, since the updateSubLabel override reads it.
        this.mentionableMembership = mentionableMembership;
        this.matchingText = matchingText;

        setMembership(mentionableMembership.appendedMembership);
        updateView();
    }

    @Override
    protected void updateSubLabel() {
        String role = mentionableMembership.title;
        // An empty or null title falls back to the base sub label.
        if (TextUtils.isEmpty(role)) {
            super.updateSubLabel();
        } else {
            subLabelText.setVisibility(View.VISIBLE);
            subLabelText.setText(role);
        }
    }

    private void updateView() {
        String name = MembershipHelper.getFullName(getContext(), membership);

        // Finds the first case-insensitive match. For "Ann Lee" and query "lee", characters 4 to 7
        // are emphasised.
        int start = name.toLowerCase().indexOf(matchingText.toLowerCase());
        Spannable spannable = new SpannableString(name);
        if (start >= 0) {
            spannable.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + matchingText.length(), 0);
        }

        nameTextView.setText(spannable);

        updateAdmin();
    }

    private void updateAdmin() {
        // Case-insensitive, so "Admin" also shows the icon.
        if ("admin".equalsIgnoreCase(mentionableMembership.role)) {
            adminIconView.setVisibility(View.VISIBLE);
        } else {
            adminIconView.setVisibility(View.GONE);
        }
    }
}
