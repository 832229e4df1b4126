/*
 * Five kinds of group: default, event, team, circle and district.
 */
package nl.alvinor.socie.model;

public enum GroupType {
    DEFAULT,
    EVENT,
    TEAM,
    CIRCLE,
    DISTRICT,
}
