/*
 * A three-button gender selector in which at most one button is highlighted. Each click toggles:
 * it selects that button's gender, or clears the selection to null if that gender was already
 * selected. The widget then redraws all buttons and passes the new value to the optional listener.
 * setSelectedGender changes the value in code and redraws, but it does not call the listener.
 * updateGender is the only place that styles the buttons: it resets all three to the unselected
 * look, then highlights the one that matches.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MembershipGender;

public class WidgetChooseGender extends FrameLayout {

    private final ImageButton maleButton;
    private final ImageButton femaleButton;
    private final ImageButton otherButton;

    /**
     * Null means no gender is chosen. It starts as null, so the constructor's first updateGender
     * draws all three buttons as unselected.
     */
    private MembershipGender selectedGender;

    /**
     * This listener is optional and fires only from button clicks. It can receive null when the
     * user deselects.
     */
    private OnGenderClickListener onGenderClickListener;

    public WidgetChooseGender(@NonNull Context context) {
        this(context, null);
    }

    public WidgetChooseGender(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_choose_gender, this);

        this.maleButton = findViewById(R.id.male_button);
        this.femaleButton = findViewById(R.id.female_button);
        this.otherButton = findViewById(R.id.other_button);

        // The buttons must be looked up before they get listeners or styling, which is why these
        // calls follow the findViewById lines.
        this.setupGenderButtons();
        this.updateGender();
    }

    public interface OnGenderClickListener {
        void onClick(MembershipGender gender);
    }

    public MembershipGender getSelectedGender() {
        return this.selectedGender;
    }

    /**
     * Only redraws the buttons. It does not call onGenderClickListener, so setting the value from
     * code never looks like a user choice.
     */
    public void setSelectedGender(MembershipGender selectedGender) {
        this.selectedGender = selectedGender;
        this.updateGender();
    }

    public void setOnGenderClickListener(OnGenderClickListener onGenderClickListener) {
        this.onGenderClickListener = onGenderClickListener;
    }

    private void setupGenderButtons() {
        this.maleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle rule, for example: with MALE selected, tapping male gives null; with
                // FEMALE selected, tapping male gives MALE.
                if (selectedGender == MembershipGender.MALE) {
                    selectedGender = null;
                } else {
                    selectedGender = MembershipGender.MALE;
                }
                updateGender();

                // The listener is called after the redraw, with the updated value, which may be
                // null.
                if (onGenderClickListener != null) {
                    onGenderClickListener.onClick(selectedGender);
                }
            }
        });
        this.femaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedGender == MembershipGender.FEMALE) {
                    selectedGender = null;
                } else {
                    selectedGender = MembershipGender.FEMALE;
                }
                updateGender();

                if (onGenderClickListener != null) {
                    onGenderClickListener.onClick(selectedGender);
                }
            }
        });
        this.otherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "other" button stands for MembershipGender.UNKNOWN, both here and in
                // updateGender.
                if (selectedGender == MembershipGender.UNKNOWN) {
                    selectedGender = null;
                } else {
                    selectedGender = MembershipGender.UNKNOWN;
                }
                updateGender();

                if (onGenderClickListener != null) {
                    onGenderClickListener.onClick(selectedGender);
                }
            }
        });
    }

    /**
     * Rebuilds the look of all three buttons from selectedGender alone, so it must run after every
     * change to that field.
     */
    private void updateGender() {
        Context context = this.getContext();

        Drawable unselectedDrawable = ContextCompat.getDrawable(context, R.drawable.btn_secondary_gray_large);
        Drawable selectedDrawable = ContextCompat.getDrawable(context, R.drawable.btn_primary_blue_large);

        // Resetting every button first removes the highlight from the gender that was selected
        // before.
        maleButton.setBackground(unselectedDrawable);
        femaleButton.setBackground(unselectedDrawable);
        otherButton.setBackground(unselectedDrawable);

        int unselectedColor = context.getResources().getColor(R.color.txtSecondary);
        int selectedColor = context.getResources().getColor(android.R.color.white);

        maleButton.setColorFilter(unselectedColor);
        femaleButton.setColorFilter(unselectedColor);
        otherButton.setColorFilter(unselectedColor);

        // A null selection leaves all buttons unselected. The empty default case skips any other
        // MembershipGender value.
        if (this.selectedGender != null) {
            switch (this.selectedGender) {
                case MALE:
                    maleButton.setBackground(selectedDrawable);
                    maleButton.setColorFilter(selectedColor);
                    break;
                case FEMALE:
                    femaleButton.setBackground(selectedDrawable);
                    femaleButton.setColorFilter(selectedColor);
                    break;
                case UNKNOWN:
                    otherButton.setBackground(selectedDrawable);
                    otherButton.setColorFilter(selectedColor);
                    break;
                default:
            }
        }
    }
}
