/*
 * Holds a person's contact and profile data, converting the gender and the stored birth date
 * string when read.
 */
package nl.alvinor.socie.model;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class Person {

    public String emailAddress;
    public String mobileNumber;
    public String phoneNumber;
    public String firstName;
    public String middleName;
    public String lastName;
    public String photo;
    public String image_id;
    private String birthDate;
    public MembershipGender gender;
    public String about;
    public String iban;

    public String getPhoto() {
        return photo;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getGender() {
        return gender != null ? gender.name() : null;
    }

    public String getIban() {
        return iban;
    }

    /**
     * Treats 'T' and 'Z' as literals and keeps only the date, so "1990-05-17T23:30:00.000Z" gives
     * 1990-05-17 with no zone shift. Any other format throws IllegalArgumentException.
     */
    public LocalDate getBirthDate() {
        if (birthDate != null) {
            return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parseLocalDate(birthDate);
        } else {
            return null;
        }
    }

}
