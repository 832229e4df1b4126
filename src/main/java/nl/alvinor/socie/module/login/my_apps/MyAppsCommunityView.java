/*
 * Shows a community row with an avatar, a name and a membership count. The constructor inflates
 * its layout into the view itself and caches the three child views, and setCommunity fills them.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MyAppsCommunityView extends FrameLayout {

	private final WidgetAvatar avatarView;
	private final TextView nameTextView;
	private final TextView membershipCountTextView;

	public MyAppsCommunityView (Context context) {
		this(context, null);
	}

	public MyAppsCommunityView (Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.my_apps_community_view, this);

		avatarView = findViewById(R.id.avatar_view);
		nameTextView = findViewById(R.id.name_text_view);
		membershipCountTextView = findViewById(R.id.membership_count_text_view);
	}

	public void setCommunity (UserMemberships userMemberships) {
		// If the argument is null or has no community, nothing is set and the row keeps its
		// earlier content.
		if (userMemberships == null || userMemberships.community == null) {
			return;
		}

		AvatarHelper.setUserMembership(avatarView, userMemberships);
		avatarView.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_caption));
		nameTextView.setText(userMemberships.community.name);

		// The count stays 0 when the membership list is null.
		int numberOfMemberships = 0;

		if (userMemberships.memberships != null) {
			numberOfMemberships = userMemberships.memberships.size();
		}

		// Only exactly 1 uses the singular string. Any other count, e.g. 0 or 3, goes into the
		// plural string as text, giving "0" or "3".
		String membershipCountString = numberOfMemberships == 1 ?
			getResources().getString(R.string.user_memberships_memberships_single) :
			getResources().getString(R.string.user_memberships_memberships_many, String.valueOf(numberOfMemberships));

		membershipCountTextView.setText(membershipCountString);
	}
}
