/*
 * Shows one shift slot as a small round avatar with an optional released marker. updateContents
 * stores the shift and the volunteer, then repaints the avatar and the marker from them. A null
 * volunteer, or one with no attached membership, is drawn as an open slot. On every call the
 * avatar is first reset to the open-slot look and then overridden, so a reused widget never keeps
 * styling from earlier contents.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class WidgetVolunteerSmall extends FrameLayout {

    // UI
    private WidgetAvatar widgetAvatar;
    private TextView releasedIcon;

    // Models
    private AllUnitedShift allUnitedShift;
    private AllUnitedShiftVolunteer volunteer;

    /**
     * Calls the two-argument constructor for the superclass setup, then inflates the layout into
     * itself and caches the avatar and released icon that the update methods draw on.
     */
    public WidgetVolunteerSmall(@NonNull Context context) {
        this(context, null);
        inflate(context, R.layout.widget_volunteer_small, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        releasedIcon = findViewById(R.id.released_icon);
    }

    public WidgetVolunteerSmall(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Either argument may be null; the update methods check both before using them.
     */
    public void updateContents(AllUnitedShift allUnitedShift, AllUnitedShiftVolunteer allUnitedShiftVolunteer) {
        this.allUnitedShift = allUnitedShift;
        this.volunteer = allUnitedShiftVolunteer;

        updateAvatar();
        updateReleased();
    }

    private void updateAvatar() {
        widgetAvatar.setPlaceholderText("+");
        widgetAvatar.removeImage();
        int backgroundColor = getResources().getColor(R.color.btnPrimaryGreen);
        // The float factors round to 59 and 97 before going to ColorHelper.applyAlpha, which gives
        // a translucent fill and a stronger placeholder tint from the same green.
        int backgroundColorWithAlpha = ColorHelper.applyAlpha(backgroundColor, Math.round(58.65f));
        int textColor = ColorHelper.applyAlpha(backgroundColor, Math.round(96.9f));
        widgetAvatar.setBackgroundColor(backgroundColorWithAlpha);
        widgetAvatar.setPlaceholderTextColor(textColor);
        widgetAvatar.setBorder(getResources().getDrawable(R.drawable.border_green_dashed));

        if (volunteer != null && volunteer.appendedMembership != null) {
            widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
            widgetAvatar.setPlaceholderTextColor(getResources().getColor(R.color.txtSecondary));
            widgetAvatar.setBorder(getResources().getDrawable(R.drawable.border));

            String avatarLetters = MembershipHelper.getAvatarLetters(volunteer.appendedMembership);
            widgetAvatar.setPlaceholderText(avatarLetters);

            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), volunteer.appendedMembership, true);
            widgetAvatar.setImageURI(avatarUrl);
        } else {
            // When the slot has no member, the shift is searched for a volunteer entry that
            // belongs to the current user's membership. If one exists, the open slot is greyed out
            // with no "+" text and a grey dashed border.
            Membership me = DataController.getInstance().getMeMembership();
            if (allUnitedShift != null && ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, me) != null) {
                widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
                widgetAvatar.setPlaceholderText(null);
                widgetAvatar.setBorder(ContextCompat.getDrawable(getContext(), R.drawable.border_gray_dashed));
            }
        }
        // Applied last so the rounding holds whichever branch set the border.
        widgetAvatar.setBorderRadiusRounded();
    }

    private void updateReleased() {
        // Hidden first so a widget reused for a volunteer who has not been released does not keep
        // the icon.
        releasedIcon.setVisibility(GONE);

        if (volunteer != null && volunteer.isReleased()) {
            releasedIcon.setVisibility(VISIBLE);
        }
    }

}
