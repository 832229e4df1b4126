/*
 * Four visibility levels, adding my-groups and specified-groups scopes to hidden and visible.
 */
package nl.alvinor.socie.model;

public enum MembershipPrivacyVisibilityLevel {
    HIDDEN,
    VISIBLE,
    MY_GROUPS,
    SPECIFIED_GROUPS
}
