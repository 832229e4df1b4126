/*
 * Pairs a stored value with its display label.
 */
package nl.alvinor.socie.model.nested;

public class ValueLabel {
    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
