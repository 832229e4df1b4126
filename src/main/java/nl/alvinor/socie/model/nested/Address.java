/*
 * Holds an address split into type, street, house number, addition, postal code, city and country,
 * plus a public fullAddress that is read directly.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class Address implements Serializable {
    private String type;
    private String streetName;
    private String houseNumber;
    private String addition;
    private String postalCode;
    private String city;
    private String country;
    /**
     * Kept apart from the split parts; nothing here builds it from them, so it can differ from
     * them or be absent while they are set.
     */
    public String fullAddress;

    public String getType() {
        return type;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getAddition() {
        return addition;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
