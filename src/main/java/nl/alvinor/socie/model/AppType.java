/*
 * Eleven app type constants; reordering them changes their ordinal values.
 */
package nl.alvinor.socie.model;

public enum AppType {
    SOCIE,
    TENNIS,
    CHURCH,
    SPORT,
    ATHLETICS,
    GYMNASTICS,
    UNION,
    RKK,
    SCHOOLS,
    MIDWIVES,
    SCOUTING_NL
}
