/*
 * Address input fields, from postal code and house number to country, all held as strings.
 */
package nl.alvinor.socie.model;

public class MembershipAddressInput {
    public String postalCode;
    public String houseNumber;
    public String addition;
    public String streetName;
    public String city;
    public String country;
}
