/*
 * Gender choice: male, female or unknown.
 */
package nl.alvinor.socie.model;

public enum MembershipGender {
    MALE,
    FEMALE,
    UNKNOWN
}
