/*
 * Serializable search hit: external reference, remarks, linked membership and a single rating kept
 * as a string.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

import nl.alvinor.socie.model.AppendedMembership;

public class TennisSearchResponse implements Serializable {
    public String externalReference;
    public String remarks;
    public AppendedMembership appendedMembership;
    public String ratingSingle;
}
