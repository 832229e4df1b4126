/*
 * Shows a manage-group button in a group's toolbar and opens the manage-group screen with the
 * group in the bundle when tapped. The crown icon is white on dark group colours and primary text
 * colour on light ones. A badge appears while the group has open requests and is not archived,
 * tinted with a badge colour derived from the group colour. The constructor only inflates the
 * layout, so a group must be set to show and wire the button. A null group leaves the view as
 * inflated.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupResponse;

public class ManageGroupToolbarView extends FrameLayout {

    public ManageGroupToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.manage_group_toolbar_view, this);
    }

    public void setGroup(GroupResponse group) {
        if (group == null) {
            return;
        }

        int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);

        TextDrawable drawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_crown);
        if (ColorHelper.isDarkColor(groupColor)) {
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.txtPrimary));
        }

        ImageView manageGroupButton = findViewById(R.id.manage_group_button);
        manageGroupButton.setImageDrawable(drawable);
        manageGroupButton.setVisibility(VISIBLE);
        manageGroupButton.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.manage_group_fragment, bundle);
        });

        ImageView manageGroupBadge = findViewById(R.id.manage_group_badge);
        // For example, three open requests in an active group show the badge. Zero requests, or
        // any archived group, hide it.
        if (GroupHelper.getOpenRequestCount(group) > 0 && group.appendedGroup.state != DocumentState.ARCHIVED) {
            manageGroupBadge.setVisibility(View.VISIBLE);
        } else {
            manageGroupBadge.setVisibility(View.GONE);
        }
        // mutate() gives this badge its own drawable state, so tinting it does not alter other
        // views that load the same drawable resource.
        Drawable background = manageGroupBadge.getDrawable().mutate();

        // The tint is applied only when the drawable is a layer list whose color_item layer is a
        // gradient shape. Any other drawable keeps its own colour.
        if (background instanceof LayerDrawable) {
            Drawable colorItem = ((LayerDrawable) background).findDrawableByLayerId(R.id.color_item);
            if (colorItem instanceof GradientDrawable) {
                ((GradientDrawable) colorItem).setColor(ColorHelper.getBadgeColor(getContext(), groupColor));
            }
        }
    }
}
