/*
 * Course name and course code pair for a ladder league.
 */
package nl.alvinor.socie.model;

public class LadderLeague {
    public String course;
    public String coursecode;
}
