/*
 * Two-state privacy value: hidden or visible.
 */
package nl.alvinor.socie.model;

public enum MembershipPrivacyValue {
    HIDDEN,
    VISIBLE
}
