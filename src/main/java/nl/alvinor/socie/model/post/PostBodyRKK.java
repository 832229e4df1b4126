/*
 * Personal lookup fields kept as strings; birthDate and houseNumber stay unparsed text.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyRKK implements Serializable {
    public String name;
    public String postalCode;
    public String houseNumber;
    public String birthDate;
    public String externalReference;
}
