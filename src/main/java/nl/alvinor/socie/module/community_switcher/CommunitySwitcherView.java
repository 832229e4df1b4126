/*
 * A tappable avatar of the current community. It fills the avatar once when the view is built, and
 * each tap opens a new CommunitySwitcherDialog.
 */
package nl.alvinor.socie.module.community_switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.widget.WidgetAvatar;

public class CommunitySwitcherView extends FrameLayout implements View.OnClickListener {

    public CommunitySwitcherView(@NonNull Context context) {
        this(context, null);
    }

    public CommunitySwitcherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.community_switcher_view, this);

        setOnClickListener(this);

        WidgetAvatar avatarView = findViewById(R.id.community_avatar_view);

        // The avatar is set only here, so it keeps showing the community that was active when the
        // view was built.
        AvatarHelper.setCurrentCommunity(avatarView);
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built per tap, so each opening fetches the memberships again.
        new CommunitySwitcherDialog(getContext()).show();
    }
}
