/*
 * Extra profile field with its key, value, placeholder and an editable flag.
 */
package nl.alvinor.socie.model;

public class MembershipExtraField {
    public String _id;
    public String fieldName;
    public String key;
    public String value;
    public boolean isEditable;
    public String placeholder;
}
