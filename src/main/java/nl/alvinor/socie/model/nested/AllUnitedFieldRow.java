/*
 * Describes one form field row: name, label, type, a float visual size and a list of value-label
 * options. The value, default flag, help text, text and button label are public fields that
 * callers set and read directly.
 */
package nl.alvinor.socie.model.nested;

import java.util.List;

public class AllUnitedFieldRow {
    private String name;
    private String label;
    private String type;
    private float visualSize;
    private List<ValueLabel> options;
    public String value;
    public boolean isDefault;
    public String helpText;
    public String text;
    public String buttonLabel;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public float getVisualSize() {
        return visualSize;
    }

    public List<ValueLabel> getOptions() {
        return options;
    }
}
