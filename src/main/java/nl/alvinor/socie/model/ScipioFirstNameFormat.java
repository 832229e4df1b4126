/*
 * Enum of three first-name display choices: name, initials, or both.
 */
package nl.alvinor.socie.model;

public enum ScipioFirstNameFormat {
    FIRST_NAME,
    INITIALS,
    FIRST_NAME_INITIALS
}
