/*
 * Formats an Address for display, either as a single line or as a block of up to three lines.
 * Empty parts are skipped, and separators go only between parts that are present. Both methods
 * return an empty string for a null address or for one with no usable fields.
 */
package nl.alvinor.socie.helper;

import android.text.TextUtils;

import nl.alvinor.socie.model.nested.Address;

public class AddressHelper {

    /**
     * Builds "street number, city"; the house number is used only after a street name, and the
     * city gets a leading comma only when something comes before it. Example: street "Main",
     * number "5", city "Town" gives "Main 5, Town"; without a street the result is just "Town".
     */
    public static String getAddressSingleLine(Address address) {
        String returnValue = "";
        if (address != null) {
            if (!TextUtils.isEmpty(address.getStreetName())) {
                returnValue = address.getStreetName();
                if (!TextUtils.isEmpty(address.getHouseNumber())) {
                    returnValue += " " + address.getHouseNumber();
                } else {
                    if (!TextUtils.isEmpty(address.getHouseNumber())) {
                        returnValue += " " + address.getHouseNumber();
                    }
                }
            }
            if (!TextUtils.isEmpty(address.getCity())) {
                if (!TextUtils.isEmpty(returnValue)) {
                    returnValue += ", " + address.getCity();
                } else {
                    returnValue = address.getCity();
                }
            }
        }
        return returnValue;
    }

    /**
     * Line one is street, number and addition; line two is postal code and city; line three is
     * country.
     */
    public static String getAddressMultiLine(Address address) {
        StringBuilder returnValue = new StringBuilder();
        if (address != null) {
            String streetName = address.getStreetName();
            String houseNumber = address.getHouseNumber();
            String addition = address.getAddition();
            String postalCode = address.getPostalCode();
            String city = address.getCity();
            String country = address.getCountry();

            if (!TextUtils.isEmpty(streetName)) {
                returnValue.append(streetName);

                if (!TextUtils.isEmpty(houseNumber)) {
                    returnValue.append(" ").append(houseNumber);
                }

                // The addition is used only when there is a street name. Example: number "12" with
                // addition "A" gives "12A", while "rear" gives "12 rear".
                if (!TextUtils.isEmpty(addition)) {
                    if (addition.length() > 3) {
                        // more than 3 characters, separate by space
                        returnValue.append(" ");
                    }

                    returnValue.append(addition);
                }
            }

            // A newline is added only when an earlier line exists and this line has content, so an
            // address with only a city gives "Town" with no leading break.
            if (returnValue.length() != 0 && (!TextUtils.isEmpty(postalCode) || !TextUtils.isEmpty(city))) {
                returnValue.append("\n");
            }

            if (!TextUtils.isEmpty(postalCode)) {
                returnValue.append(postalCode);
            }

            // The comma goes only between a postal code and a city when both exist, as in "1234,
            // Town".
            if (!TextUtils.isEmpty(postalCode) && !TextUtils.isEmpty(city)) {
                returnValue.append(", ");
            }

            if (!TextUtils.isEmpty(city)) {
                returnValue.append(city);
            }

            // Same rule for the country line: no leading newline when it is the only part.
            if (returnValue.length() != 0 && !TextUtils.isEmpty(country)) {
                returnValue.append("\n");
            }

            if (!TextUtils.isEmpty(country)) {
                returnValue.append(country);
            }
        }

        return returnValue.toString();
    }
}
