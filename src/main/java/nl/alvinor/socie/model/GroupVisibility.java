/*
 * Two-way visibility for a group: visible or hidden.
 */
package nl.alvinor.socie.model;

public enum GroupVisibility {
    VISIBLE,
    HIDDEN,
}
