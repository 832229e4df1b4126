/*
 * Compact button that shows the name of the current shift category, with a dropdown arrow that
 * turns to show whether the category list is open.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class ButtonSelectCategory extends FrameLayout {

    private TextView categoryText;
    private TextView categoryDropdownIcon;

    public ButtonSelectCategory(Context context) {
        this(context, null);
    }

    public ButtonSelectCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.button_select_category, this);

        categoryText = findViewById(R.id.category_text);
        categoryDropdownIcon = findViewById(R.id.category_dropdown_icon);
    }

    /**
     * Sets the label for ALL, MY or OPEN, and animates the arrow over 200 ms to -180 degrees when
     * the list is open or back to 0 when it is closed; because the rotation targets are absolute,
     * calling it again with the same state causes no extra turn.
     */
    public void updateContents(ShiftsCategory category, boolean categorySelectIsOpen) {
        switch(category){
            case ALL: categoryText.setText(R.string.allunited_shifts_all); break;
            case MY: categoryText.setText(R.string.allunited_shifts_my); break;
            case OPEN: categoryText.setText(R.string.allunited_shifts_open); break;
        }

        if(categorySelectIsOpen){
            categoryDropdownIcon.animate().rotation(-180).setDuration(200);
        }
        else{
            categoryDropdownIcon.animate().rotation(0).setDuration(200);
        }
    }
}
