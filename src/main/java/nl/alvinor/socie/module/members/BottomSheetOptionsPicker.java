/*
 * Shows a modal bottom sheet that lists the options of one AllUnited field as checkable rows and
 * reports the chosen option to a listener. The constructor builds one WidgetValueLabel per option
 * and keeps each in widgets; tapping a row calls setSelectedOption, which stores the choice and
 * updates the check mark on every row. Done passes the stored choice to the listener, if one is
 * set, and closes the sheet; cancel closes it without notifying anyone.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.model.nested.ValueLabel;

public class BottomSheetOptionsPicker extends BottomSheetDialog {

    private OnSelectOptionListener onSelectOptionListener;
    private final ArrayList<WidgetValueLabel> widgets = new ArrayList<>();
    /**
     * This stays null until a row is tapped or setSelectedOption is called, so pressing done
     * before then passes null to the listener.
     */
    private ValueLabel selectedOption;

    public BottomSheetOptionsPicker(Context context, AllUnitedFieldRow field) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        // The back button and taps outside do not close the sheet, so it ends only through the
        // done or cancel button.
        setCancelable(false);

        setContentView(R.layout.bottom_sheet_options_picker);

        TextView labelTextView = findViewById(R.id.label_text);
        labelTextView.setText(field.getLabel());

        LinearLayout optionsContainer = findViewById(R.id.options_container);

        for (final ValueLabel option : field.getOptions()) {
            WidgetValueLabel widgetOption = new WidgetValueLabel(getContext());
            widgetOption.setValueLabel(option);
            optionsContainer.addView(widgetOption);
            widgets.add(widgetOption);
            widgetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedOption(option);
                }
            });
        }

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectOptionListener != null) {
                    onSelectOptionListener.onSelectOption(selectedOption);
                }
                dismiss();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setSelectedOption(ValueLabel value) {
        selectedOption = value;

        for (WidgetValueLabel widgetOption : widgets) {
            // Every row whose value matches the selection, ignoring case, is checked and every
            // other row is unchecked, so rows valued A and a would both show as checked.
            widgetOption.setChecked(widgetOption.getValueLabel().getValue().equalsIgnoreCase(selectedOption.getValue()));
        }
    }

    /**
     * This can be set after construction, because the done button reads the field only when it is
     * tapped.
     */
    public void setOnSelectOptionListener(OnSelectOptionListener onSelectOptionListener) {
        this.onSelectOptionListener = onSelectOptionListener;
    }

    public interface OnSelectOptionListener {
        void onSelectOption(ValueLabel option);
    }

}
