/*
 * Describes an extra profile field: its name, whether it is mandatory or hidden, its kind from
 * Type and an icon name.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class ExtraField extends AbstractSavableObject {
    public Type type;
    public String iconFa;
    private String fieldName;
    private boolean isMandatory;
    private boolean isHidden;

    public String getFieldName() {
        return fieldName;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * The four kinds of value an extra field can hold.
     */
    public enum Type {
        EMAIL,
        PHONE_NUMBER,
        URL,
        LOCATION
    }
}
