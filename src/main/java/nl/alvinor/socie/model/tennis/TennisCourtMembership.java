/*
 * Member shown on a court: name parts, photo url, status text, external reference and linked
 * membership, all public fields.
 */
package nl.alvinor.socie.model.tennis;

import nl.alvinor.socie.model.AppendedMembership;

public class TennisCourtMembership {
    public String lastName;
    public String externalReference;
    public AppendedMembership appendedMembership;
    public String urlPhoto;
    public String middleName;
    public String firstName;
    public String statusText;
}
