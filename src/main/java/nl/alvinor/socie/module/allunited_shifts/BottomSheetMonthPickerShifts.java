/*
 * A month picker bottom sheet for shifts whose pages are built by AdapterMonthPickerShifts for the
 * selected shift category. The constructor sets up the "show this month" button, stores the
 * category, and only then builds the pager. The pager step asks getMonthPickerAdapter, which
 * returns null without a category.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.events.AdapterMonthPicker;
import nl.alvinor.socie.module.events.BottomSheetMonthPicker;

import org.joda.time.DateTime;

public class BottomSheetMonthPickerShifts extends BottomSheetMonthPicker {

    private final ShiftsCategory.Wrapper selectedCategory;

    public BottomSheetMonthPickerShifts(Context context, String moduleId, ShiftsCategory.Wrapper selectedCategory) {
        super(context, moduleId);
        // Runs before the category is stored. It only touches the button, so it does not need the
        // field.
        updateShowCurrentMonthButton();
        this.selectedCategory = selectedCategory;
        // Must follow the assignment above, because the adapter factory reads selectedCategory and
        // would return null before it is set.
        setupPager();
    }

    @Override
    protected AdapterMonthPicker getMonthPickerAdapter(FragmentActivity activity) {
        if (selectedCategory == null) {
            return null;
        }
        return new AdapterMonthPickerShifts(activity, getModuleId(), this, selectedCategory);
    }

    private void updateShowCurrentMonthButton() {
        TextView showTodayButton = findViewById(R.id.button_show_today);
        // A layout without this button leaves the method without further changes.
        if (showTodayButton == null) {
            return;
        }

        // The button is hidden by default and shown only when a day listener is already set on the
        // sheet.
        showTodayButton.setVisibility(View.GONE);

        if (getOnDayPickListener() != null) {
            showTodayButton.setVisibility(View.VISIBLE);
            showTodayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks the current date and then closes the sheet through the back action.
                    pickDay(DateTime.now());
                    onBackPressed();
                }
            });
        }

        // The label is set even while the button stays hidden.
        showTodayButton.setText(getContext().getString(R.string.events_show_this_month));
    }
}
