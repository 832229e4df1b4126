/*
 * Renders one group as a clickable card. The constructor inflates the layout into this frame and
 * registers the view as its own click listener. setGroup fills the avatar and name from the group
 * through GroupHelper, and a click opens that group.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.widget.WidgetAvatar;

public class PrimaryGroupView extends FrameLayout implements View.OnClickListener {
    private AppendedGroup group;

    public PrimaryGroupView(Context context) {
        super(context);
        inflate(context, R.layout.primary_group_view, this);
        setOnClickListener(this);
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;
        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), group));
        // One sixth is passed as the radius fraction, the same factor PrimaryGroupsButtonView uses
        // for its icon corners.
        avatarView.setBorderRadiusPercentage(1 / 6f);
        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(GroupHelper.getName(getContext(), group));
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before setGroup has run are ignored.
        if (this.group != null) {
            GroupHelper.openGroup(getContext(), this.group);
        }
    }
}
