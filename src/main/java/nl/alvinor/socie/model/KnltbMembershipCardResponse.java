/*
 * Response carrying a membership card as a single HTML string.
 */
package nl.alvinor.socie.model;

public class KnltbMembershipCardResponse {
    public String html;
}
