/*
 * Displays a shift's name, begin/end text and description, hiding the name and description rows
 * when their text is empty. updateContents stores the shift and refreshes each row from it, so the
 * same view can be rebound to another shift.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AllUnitedShift;

public class WidgetShiftHeader extends FrameLayout {

    private AllUnitedShift allUnitedShift;

    private TextView textName;
    private TextView textDateTime;
    private TextView textDescription;

    public WidgetShiftHeader(@NonNull Context context) {
        this(context, null);
    }

    public WidgetShiftHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_shift_header, this);

        textName = findViewById(R.id.text_name);
        textDateTime = findViewById(R.id.text_datetime);
        textDescription = findViewById(R.id.text_description);
    }

    public void updateContents(AllUnitedShift allUnitedShift) {
        this.allUnitedShift = allUnitedShift;

        updateName();
        updateDateTime();
        updateDescription();
    }

    private void updateName() {
        // Hidden first, so rebinding to a shift without a name does not leave the previous name
        // visible.
        textName.setVisibility(GONE);

        String name = allUnitedShift.getName();
        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(VISIBLE);
            textName.setText(name);
        }
    }

    private void updateDateTime() {
        textDateTime.setText(allUnitedShift.getBeginEndText());
    }

    private void updateDescription() {
        textDescription.setVisibility(GONE);

        String description = allUnitedShift.getDescription();
        if (!TextUtils.isEmpty(description)) {
            textDescription.setVisibility(VISIBLE);
            // Uppercases only the first character: for example, "bar duty" becomes "Bar duty".
            // One-character text also works, because substring(1) then returns an empty string.
            description = description.substring(0, 1).toUpperCase() + description.substring(1);
            textDescription.setText(description);
        }
    }
}
