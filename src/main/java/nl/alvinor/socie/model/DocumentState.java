/*
 * Two-value state for a document: archived or original.
 */
package nl.alvinor.socie.model;

public enum DocumentState {
    ARCHIVED,
    ORIGINAL
}
