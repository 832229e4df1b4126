/*
 * Builds form field views from AllUnitedFieldRow descriptions and reads the entered values back as
 * strings. The first getView creates the bare control for the row's type, seeded with a current
 * value. The second getView adds a top margin and, when the row has help text, wraps the control
 * in a vertical layout with the text beneath it. getValue recognizes only Checkable views and
 * TextInputLayouts, so a help-text wrapper yields an empty string. Dates travel as year-month-day
 * strings while fields display a locale short date, and the nested listeners keep each field's
 * text, tag and error state in step.
 */
package nl.alvinor.socie.module.members.allunited;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.model.nested.ValueLabel;
import nl.alvinor.socie.module.members.BottomSheetOptionsPicker;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class AllUnitedFieldViewHelper {
    /**
     * Pattern for date values read from and written back to the row data; the text field itself
     * shows a locale-dependent short date instead.
     */
    private static final String DATE_FORMAT = "YYYY-MM-dd";

    private AllUnitedFieldViewHelper() {
        // Empty constructor.
    }

    /**
     * Returns null for any type not handled below, so callers must handle a missing view. Each
     * control is created with the Redesign2020 theme wrapper so it takes that style rather than
     * the caller's theme.
     */
    public static View getView(Context context, AllUnitedFieldRow row, Object value, Map<String, List<RadioButton>> radioButtonGroups) {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, R.style.Redesign2020);
        View view = null;
        String type = row.getType();
        switch (type) {
            case "radio":
                RadioButton button = new RadioButton(themeContext);
                // The row's default sets the initial state before any group listener is attached,
                // so it cannot uncheck siblings.
                button.setChecked(row.isDefault);
                button.setText(row.getLabel());
                // Without a group map, the default alone decides the checked state and the button
                // is not linked to other rows.
                if (radioButtonGroups != null) {
                    String rowName = row.getName();
                    List<RadioButton> group;
                    // Rows sharing a name share one list in the caller's map, and every button of
                    // that name gets a listener over that same list, so buttons added later are
                    // also seen by earlier listeners.
                    if (radioButtonGroups.containsKey(rowName)) {
                        group = radioButtonGroups.get(rowName);
                    } else {
                        group = new ArrayList<>();
                        radioButtonGroups.put(rowName, group);
                    }
                    group.add(button);
                    button.setOnCheckedChangeListener(new OnRadioCheckedChangeListener(group));
                    // Runs after the listener is attached: if this row's value equals the current
                    // value, checking it unchecks the other buttons already in the group. A
                    // non-matching value unchecks this button even when it was the default.
                    button.setChecked(row.value.equals(value));
                }
                view = button;
                break;
            case "checkbox":
                LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                CheckBox checkBox = new CheckBox(themeContext);
                // Only the exact string "1" counts as checked; getValue writes "1" back, or an
                // empty string when unchecked.
                checkBox.setChecked("1".equals(value));
                checkBox.setLayoutParams(checkboxLayoutParams);
                checkBox.setText(row.getLabel());
                view = checkBox;
                break;
            case "date":
                EditText dateEditText = new EditText(themeContext);

                LocalDate localDate;
                // A String is parsed with DATE_FORMAT; any other value, including null, falls back
                // to today's date.
                if (value instanceof String) {
                    DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
                    localDate = LocalDate.parse(String.valueOf(value), formatter);
                } else {
                    localDate = LocalDate.now();
                }
                // The displayed text uses the locale's short date, while the LocalDate itself is
                // kept as the tag so getValue need not re-parse locale text.
                String dateString = localDate.toString(DateTimeFormat.shortDate());

                // Not focusable and with no input type, so no keyboard is brought up and the date
                // changes through the picker opened by the click listener.
                dateEditText.setFocusable(false);
                dateEditText.setHint(row.getLabel());
                dateEditText.setInputType(InputType.TYPE_NULL);
                dateEditText.setText(dateString);
                dateEditText.setTag(localDate);

                TextInputLayout dateTextInputLayout = new TextInputLayout(themeContext);
                dateTextInputLayout.setHintEnabled(false);
                dateTextInputLayout.addView(dateEditText);

                // The dialog starts at the seeded date: the parsed value, or today.
                dateEditText.setOnClickListener(new OnDateClickListener(dateTextInputLayout, localDate));
                view = dateTextInputLayout;
                break;
            case "options":
                // A null value becomes the string "null", which matches no option unless one has
                // exactly that value.
                String optionValue = String.valueOf(value);
                String optionLabel = null;
                // Matching is case-insensitive and the first match wins; with no match the label
                // stays null and the field shows empty.
                for (ValueLabel valueLabel : row.getOptions()) {
                    if (valueLabel.getValue().equalsIgnoreCase(optionValue)) {
                        optionLabel = String.valueOf(valueLabel.getLabel());
                        break;
                    }
                }

                EditText optionsEditText = new EditText(themeContext);
                optionsEditText.setFocusable(false);
                optionsEditText.setHint(row.getLabel());
                optionsEditText.setInputType(InputType.TYPE_NULL);
                optionsEditText.setText(optionLabel);

                TextInputLayout optionsTextInputLayout = new TextInputLayout(themeContext);
                optionsTextInputLayout.setHintEnabled(false);
                optionsTextInputLayout.addView(optionsEditText);

                optionsEditText.setOnClickListener(new OnOptionsClickListener(optionsTextInputLayout, row));
                view = optionsTextInputLayout;
                break;
            case "input":
                EditText inputEditText = new EditText(themeContext);
                inputEditText.setEllipsize(TextUtils.TruncateAt.END);
                inputEditText.setHint(row.getLabel());
                // Single-line text with sentence capitalization; a null value leaves the field
                // empty.
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                if (value != null) {
                    inputEditText.setText(String.valueOf(value));
                }

                TextInputLayout inputTextInputLayout = new TextInputLayout(themeContext);
                inputTextInputLayout.setHintEnabled(false);
                inputTextInputLayout.addView(inputEditText);

                // Any edit clears an error shown on the layout.
                inputEditText.addTextChangedListener(new InputTextWatcher(inputTextInputLayout));
                view = inputTextInputLayout;
                break;
            case "collapsibleText":
                LinearLayout.LayoutParams collapsibleLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The button only opens a dialog with the row's text; the text itself is not
                // placed in the form.
                OnCollapsibleTextClickListener clickListener = new OnCollapsibleTextClickListener(row.text);
                int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_half);
                Button showButton = new Button(themeContext);
                showButton.setLayoutParams(collapsibleLayoutParams);
                showButton.setOnClickListener(clickListener);
                showButton.setPadding(spacing, spacing, spacing, spacing);
                showButton.setText(row.buttonLabel);
                view = showButton;
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Decorates a view made by the first getView. The result may be a new wrapper, so callers add
     * the returned view but must keep the original control to pass to getValue.
     */
    public static View getView(View view, AllUnitedFieldRow row) {
        if (view instanceof TextInputLayout) {
            // Text input layouts get no extra top margin.
        } else {
            int spacing = view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Existing margin params keep their size, e.g. the checkbox's wrap-content, and only
            // gain the top margin; views without them, such as a radio button, get new full-width
            // params.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, spacing, 0, 0);
            } else {
                ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.MATCH_PARENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT
                );
                newParams.setMargins(0, spacing, 0, 0);
                view.setLayoutParams(newParams);
            }
        }

        // Help text goes in a vertical LinearLayout under the control, in secondary text color;
        // the wrapper takes full width.
        if (!TextUtils.isEmpty(row.helpText)) {
            ContextThemeWrapper themeContext = new ContextThemeWrapper(view.getContext(), R.style.Redesign2020);
            int secondaryTextColor = ContextCompat.getColor(themeContext, R.color.txtSecondary);

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT
            );

            TextView textView = new TextView(themeContext);
            textView.setText(row.helpText);
            textView.setTextColor(secondaryTextColor);

            LinearLayout layout = new LinearLayout(themeContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(layoutParams);
            layout.addView(view);
            layout.addView(textView);
            view = layout;
        }

        return view;
    }

    /**
     * Returns an empty string when nothing is entered, the view type is not recognized, or no
     * option label matches, so an empty string means no value.
     */
    public static String getValue(AllUnitedFieldRow row, View view) {
        String value = "";

        if (view instanceof Checkable) {
            Checkable checkable = (Checkable) view;
            if (checkable.isChecked()) {
                value = "1";
            }
        } else if (view instanceof TextInputLayout) {
            TextInputLayout textInputLayout = (TextInputLayout) view;
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
                String rowType = row.getType();
                if ("date".equals(rowType)) {
                    // Empty display text is treated as no date, whatever the tag holds.
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        Object tag = editText.getTag();
                        // The tag set at creation or by the picker is preferred; parsing the
                        // displayed short date is only the fallback when the tag is missing.
                        if (tag instanceof LocalDate) {
                            value = ((LocalDate) tag).toString(DATE_FORMAT);
                        } else {
                            DateTime dateTime = DateTime.parse(text, DateTimeFormat.shortDate());
                            String dateString = dateTime.toString(DATE_FORMAT);
                            value = dateString;
                        }
                    }
                } else if ("input".equals(rowType)) {
                    value = editText.getText().toString();
                } else if ("options".equals(rowType)) {
                    // Maps the shown label back to its value case-insensitively; if two options
                    // share a label, the first one's value is used.
                    String text = editText.getText().toString();
                    List<ValueLabel> options = row.getOptions();
                    for (ValueLabel valueLabel : options) {
                        if (valueLabel.getLabel().equalsIgnoreCase(text)) {
                            value = valueLabel.getValue();
                            break;
                        }
                    }
                }
            }
        }

        return value;
    }

    private static final class OnOptionsClickListener implements View.OnClickListener {
        private final BottomSheetOptionsPicker bottomSheet;
        private final AllUnitedFieldRow fieldRow;
        private final TextInputLayout textInputLayout;

        /**
         * The bottom sheet is built once per field and reused on every click, with the selection
         * listener writing back into this layout.
         */
        private OnOptionsClickListener(TextInputLayout textInputLayout, AllUnitedFieldRow fieldRow) {
            this.textInputLayout = textInputLayout;
            this.fieldRow = fieldRow;
            bottomSheet = new BottomSheetOptionsPicker(textInputLayout.getContext(), fieldRow);
            bottomSheet.setOnSelectOptionListener(new MyOnSelectOptionListener(textInputLayout));
        }

        @Override
        public void onClick(View v) {
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
                List<ValueLabel> options = fieldRow.getOptions();
                // Preselects the option whose label matches the current text, so the sheet opens
                // on the current choice; with no match nothing is preselected here.
                for (ValueLabel valueLabel : options) {
                    if (editText.getText().toString().equalsIgnoreCase(valueLabel.getLabel())) {
                        bottomSheet.setSelectedOption(valueLabel);
                        break;
                    }
                }
            }

            // Guards against a second show while the sheet is already open, e.g. from a quick
            // double tap.
            if (!bottomSheet.isShowing()) {
                bottomSheet.show();
            }
        }

        private static final class MyOnSelectOptionListener implements BottomSheetOptionsPicker.OnSelectOptionListener {
            private final TextInputLayout textInputLayout;

            private MyOnSelectOptionListener(TextInputLayout textInputLayout) {
                this.textInputLayout = textInputLayout;
            }

            @Override
            public void onSelectOption(ValueLabel option) {
                EditText dateEditText = textInputLayout.getEditText();
                if (dateEditText != null) {
                    // Writes the label, not the value; getValue later maps the label back to the
                    // value.
                    dateEditText.setText(option.getLabel());
                }
                // Clears any validation error once an option is chosen.
                textInputLayout.setErrorEnabled(false);
            }
        }
    }

    private static final class OnDateClickListener implements View.OnClickListener {
        private final DatePickerDialog datePickerDialog;

        /**
         * The dialog is built once with the seeded date and reused; DatePickerDialog takes a
         * zero-based month, so LocalDate month 3 is passed as 2.
         */
        private OnDateClickListener(TextInputLayout textInputLayout, LocalDate localDate) {
            MyOnDateSetListener listener = new MyOnDateSetListener(textInputLayout);
            datePickerDialog = new DatePickerDialog(
                    textInputLayout.getContext(),
                    R.style.Redesign2020_DatePickerDialogTheme,
                    listener,
                    localDate.getYear(),
                    localDate.getMonthOfYear() - 1, // In Java months are indexed from 0.
                    localDate.getDayOfMonth()
            );
        }

        @Override
        public void onClick(View v) {
            if (!datePickerDialog.isShowing()) {
                datePickerDialog.show();
            }
        }

        private static final class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {
            private final TextInputLayout textInputLayout;

            private MyOnDateSetListener(TextInputLayout textInputLayout) {
                this.textInputLayout = textInputLayout;
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Starts from the current date-time and replaces year, month and day, so only the
                // date part reaches the displayed short date; the picker reports month 0 for the
                // first month.
                DateTime dateTime = new DateTime();
                dateTime = dateTime.withYear(year);
                dateTime = dateTime.withMonthOfYear(month + 1); // DateTime uses 1 indexed months.
                dateTime = dateTime.withDayOfMonth(dayOfMonth);

                EditText dateEditText = textInputLayout.getEditText();
                if (dateEditText != null) {
                    dateEditText.setText(dateTime.toString(DateTimeFormat.shortDate()));
                    // Updates the tag together with the text so getValue reads the picked date
                    // without parsing the display.
                    dateEditText.setTag(new LocalDate(year, month + 1, dayOfMonth));
                }
                textInputLayout.setErrorEnabled(false);
            }
        }
    }

    private static final class OnCollapsibleTextClickListener implements View.OnClickListener {
        private final String text;

        private OnCollapsibleTextClickListener(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            new CollapsibleTextDialog(context, text).show();
        }
    }

    private static final class InputTextWatcher implements TextWatcher {
        private final TextInputLayout textInputLayout;

        private InputTextWatcher(TextInputLayout textInputLayout) {
            this.textInputLayout = textInputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Unused.
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Unused.
        }

        @Override
        public void afterTextChanged(Editable editable) {
            textInputLayout.setErrorEnabled(false);
        }
    }

    private static final class OnRadioCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final List<RadioButton> radioButtons;

        private OnRadioCheckedChangeListener(List<RadioButton> radioButtons) {
            this.radioButtons = radioButtons;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Emulates a radio group over buttons that need not share a parent: checking one
            // button unchecks every other button in the shared list, whose own listeners then fire
            // with isChecked false and do nothing.
            if (isChecked) {
                for (RadioButton radioButton : radioButtons) {
                    if (radioButton != buttonView) {
                        radioButton.setChecked(false);
                    }
                }
            }
        }
    }
}
