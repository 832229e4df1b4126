/*
 * Holds a club's number, name, street, postal code, city, phone, email, website and coordinates.
 */
package nl.alvinor.socie.model.tennis;

public class KnltbClub {

    private String clubNumber;

    private String name;

    private String street;

    private String postal;

    private String city;

    private String phone;

    private String email;

    private String website;

    /**
     * Lat and lng are boxed Double, so a missing position reads as null, and unboxing a null
     * throws NullPointerException.
     */
    private Double lat;

    private Double lng;

    public String getClubNumber() {
        return clubNumber;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getPostal() {
        return postal;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
