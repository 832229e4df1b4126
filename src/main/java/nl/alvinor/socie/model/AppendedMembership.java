/*
 * Serializable member summary embedded in other records, with name parts, avatar data, a
 * visibility flag and tennis ratings kept as strings.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class AppendedMembership implements Serializable {
    public String _id;
    public String firstName;
    public String middleName;
    public String lastName;
    public String fullName;
    public String externalReference;
    public String image_id;
    public boolean isVisible;
    public String avatarLetters;
    public String photo;
    public String tennisBondsnummer;
    public String tennisRatingDouble;
    public String tennisRatingSingle;
    public String tennisRatingPadel;
}
