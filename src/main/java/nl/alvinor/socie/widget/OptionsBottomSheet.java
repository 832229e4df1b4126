/*
 * Shows a single-choice list in a bottom sheet dialog. Each Option becomes an OptionWidget, and
 * tapping one makes it the only checked option and rebuilds the list. Done reports the current
 * choice to the listener and then dismisses the sheet. The Option objects passed in are kept and
 * changed in place, so their checked flags reflect the last tap even after Cancel.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public class OptionsBottomSheet extends BottomSheetDialog {

    private final TextView titleText;
    private final LinearLayout optionsContainer;
    private final TextView doneButton;
    private final TextView cancelButton;

    // This is the same list instance the caller passed, and the checked flags on its items are
    // written here.
    private final List<Option> options;
    private OnDoneListener onDoneListener;
    // Stays null when no option starts checked and none is tapped, and is then passed to the
    // listener as null.
    private Option selectedOption;

    public OptionsBottomSheet(Context context, List<Option> options) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        setContentView(R.layout.options_bottom_sheet);
        this.options = options;

        // The first checked option becomes the initial choice; any later checked ones stay flagged
        // but are not selected.
        for (Option option : options) {
            if (option.checked) {
                selectedOption = option;
                break;
            }
        }

        titleText = findViewById(R.id.title_text);
        optionsContainer = findViewById(R.id.options_container);
        doneButton = findViewById(R.id.done_button);
        cancelButton = findViewById(R.id.cancel_button);

        updateOptionsContainer();
        setupDoneButton();
        setupCancelButton();
    }

    // Rebuilds every row from scratch, so it must run after any change to the checked flags for
    // the rows to show them.
    private void updateOptionsContainer() {
        optionsContainer.removeAllViews();

        for (final Option option : options) {
            OptionWidget optionWidget = new OptionWidget(getContext());
            optionWidget.setText(option.text);
            optionWidget.setChecked(option.checked);
            optionWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedOption(option);
                }
            });

            optionsContainer.addView(optionWidget);
        }
    }

    private void setupDoneButton() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, Done only dismisses.
                if (onDoneListener != null) {
                    onDoneListener.onDone(selectedOption);
                }

                dismiss();
            }
        });
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(CharSequence text) {
        this.titleText.setText(text);
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    // Clears every flag first so exactly one option ends up checked. If the option is not in this
    // sheet's list, no row shows as checked, yet Done still reports it.
    public void setSelectedOption(Option selectedOption) {
        for (Option option : options) {
            option.checked = false;
        }

        this.selectedOption = selectedOption;
        selectedOption.checked = true;
        updateOptionsContainer();
    }

    public interface OnDoneListener {

        void onDone(Option selectedOption);
    }

    // Plain data holder; value is not read here and goes back to the caller through the listener.
    public static class Option {

        public boolean checked;
        public String text;
        public Object value;
    }
}
