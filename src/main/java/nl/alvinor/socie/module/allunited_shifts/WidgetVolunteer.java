/*
 * Shows one volunteer slot of a shift: an avatar, a name, an optional released marker and an
 * action button. A null volunteer stands for an unfilled slot and is labelled as open; a filled
 * slot opens the member's profile when tapped. The action button depends on the shift's start time
 * and registration state together with the signed-in member's own entry on the shift. It offers
 * taking a place back, taking over a released place or registering in an empty slot, each through
 * BottomSheetRegisterShift. setShowReleased must be called before updateContents, because the
 * update reads it.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.widget.WidgetAvatar;

import org.joda.time.DateTime;

public class WidgetVolunteer extends FrameLayout {

    private String moduleId;
    private AllUnitedShift allUnitedShift;
    private AllUnitedShiftVolunteer volunteer;
    /**
     * When false, the released marker and the take-over and take-back buttons are never shown.
     */
    private boolean showReleased;

    private final WidgetAvatar widgetAvatar;
    private final TextView textName;
    private final TextView releasedIcon;
    private final TextView buttonRegister;

    public WidgetVolunteer(@NonNull Context context) {
        this(context, null);
    }

    public WidgetVolunteer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_volunteer, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textName = findViewById(R.id.text_name);
        releasedIcon = findViewById(R.id.released_icon);
        buttonRegister = findViewById(R.id.button_register);

        widgetAvatar.setBorderRadiusRounded();
    }

    public void setShowReleased(boolean showReleased) {
        this.showReleased = showReleased;
    }

    /**
     * Each update step first resets its view, so rebinding the widget to another volunteer does
     * not keep values from the previous one.
     */
    public void updateContents(String moduleId, AllUnitedShift allUnitedShift, AllUnitedShiftVolunteer volunteer) {
        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;
        this.volunteer = volunteer;

        updateAvatar();
        updateName();
        updateClickListener();
        updateReleased();
        updateRegisterButton();
    }

    private void updateAvatar() {
        // Cleared first; for a filled slot, the member's letters act as the placeholder until the
        // avatar image from the URL is shown.
        widgetAvatar.setPlaceholderText(null);
        widgetAvatar.removeImage();

        if (volunteer != null) {
            String letters = MembershipHelper.getAvatarLetters(volunteer.appendedMembership);
            widgetAvatar.setPlaceholderText(letters);
            String url = MembershipHelper.getAvatarUrl(getContext(), volunteer.appendedMembership, true);
            widgetAvatar.setImageURI(url);
        }
    }

    private void updateName() {
        Context context = getContext();
        // Open-slot styling by default: the "open" label in the secondary text color and regular
        // weight, overwritten below when a volunteer is present.
        textName.setText(R.string.common_open);
        textName.setTextColor(context.getResources().getColor(R.color.txtSecondary));
        textName.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));

        if (volunteer != null) {
            String fullName = MembershipHelper.getFullName(getContext(), volunteer.appendedMembership);
            textName.setText(fullName);
            textName.setTextColor(context.getResources().getColor(R.color.txtPrimary));

            // The name turns medium weight when the member's id matches the signed-in member's id,
            // compared ignoring case; other names keep the regular weight set above.
            if (volunteer.appendedMembership != null) {
                Membership meMembership = DataController.getInstance().getMeMembership();
                if (meMembership != null && meMembership.get_id().equalsIgnoreCase(volunteer.appendedMembership._id)) {
                    textName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                }
            }
        }
    }

    private void updateClickListener() {
        // Cleared first, so an open slot, or a volunteer without membership, keeps no listener
        // from an earlier bind.
        setOnClickListener(null);
        if (volunteer != null && volunteer.appendedMembership != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MembershipHelper.openMembership(getContext(), volunteer.appendedMembership);
                }
            });
        }
    }

    private void updateReleased() {
        releasedIcon.setVisibility(GONE);

        // The marker appears only when released markers are enabled and this slot's volunteer has
        // released their place.
        if (showReleased && volunteer != null && volunteer.isReleased()) {
            releasedIcon.setVisibility(VISIBLE);
        }
    }

    private void updateRegisterButton() {
        buttonRegister.setVisibility(GONE);

        // The button stays hidden when the shift has no begin time, has already begun, or is
        // closed for registration.
        DateTime beginDateTime = allUnitedShift.getBeginDateTime();
        if (beginDateTime == null) {
            return;
        }

        if (!beginDateTime.isAfterNow() || !allUnitedShift.isRegistrationOpen) {
            return;
        }

        final Membership meMembership = DataController.getInstance().getMeMembership();
        // Looks up the signed-in member's own entry on the shift; whether it exists decides
        // between the take-back branch and the take-over/register branch. After the returns above,
        // canRegister comes down to: not registered, and ShiftHelper counting more than zero open
        // spots.
        AllUnitedShiftVolunteer meVolunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, meMembership);
        boolean iAmRegistered = meVolunteer != null;
        boolean canRegister = beginDateTime.isAfterNow() && meVolunteer == null && ShiftHelper.getOpenSpots(allUnitedShift) > 0;

        if (iAmRegistered) {
            // A registered member sees a button only on a released row whose external reference
            // equals their own, compared ignoring case (for example "ABC" and "abc" match); all
            // other rows stay hidden.
            if (showReleased
                    && volunteer != null
                    && volunteer.isReleased()
                    && StringHelper.equalsIgnoreCase(volunteer.getExternalReference(), meVolunteer.getExternalReference())) {

                buttonRegister.setVisibility(VISIBLE);
                buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
                buttonRegister.setText(getResources().getString(R.string.common_take_back));
                buttonRegister.setTextColor(getResources().getColor(R.color.txtPrimary));
                // Opens the register sheet in TAKE_OVER mode with this row's volunteer, the same
                // call the take-over button below makes.
                buttonRegister.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open register shift
                        new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.TAKE_OVER, volunteer).show();
                    }
                });

            } else {
                buttonRegister.setVisibility(GONE);
            }

        } else {
            // A member without an entry can take over any released row, shown as a blue button
            // with white text.
            if (showReleased && volunteer != null && volunteer.isReleased()) {

                buttonRegister.setVisibility(VISIBLE);
                buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_primary_blue));
                buttonRegister.setText(getResources().getString(R.string.common_take_over));
                buttonRegister.setTextColor(getResources().getColor(R.color.white));
                buttonRegister.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open register shift
                        new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.TAKE_OVER, volunteer).show();
                    }
                });

            } else if (volunteer == null && allUnitedShift.getCountOpen() > 0 && canRegister) {

                // An empty slot offers registration only when both the shift's open count and
                // ShiftHelper's open spots are above zero; the sheet then opens in REGISTER mode
                // without a volunteer.
                buttonRegister.setVisibility(VISIBLE);
                buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
                buttonRegister.setText(getResources().getString(R.string.common_register));
                buttonRegister.setTextColor(getResources().getColor(R.color.txtPrimary));
                buttonRegister.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open register shift
                        new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.REGISTER).show();
                    }
                });
            }
        }
    }
}
