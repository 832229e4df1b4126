/*
 * Input pair that sets one extra field's value by its id.
 */
package nl.alvinor.socie.model;

public class MembershipExtraFieldInput {
    public String _id;
    public String value;
}
