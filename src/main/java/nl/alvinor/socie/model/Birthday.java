/*
 * Serializable birthday entry for a member, with like and comment counts and two separate date
 * fields.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.LocalDate;

public class Birthday implements Serializable {
    public Date birthday;
    public Date birthDate;
    public String membership_id;
    public int likeCount;
    public int commentCount;
    public AppendedMembership appendedMembership;

    /**
     * Converts birthday to a Joda LocalDate in the default time zone, or returns null when it is
     * unset.
     */
    public LocalDate getBirthday() {
        if (birthday != null) {
            return new LocalDate(birthday);
        } else {
            return null;
        }
    }

    /**
     * Does the same conversion for birthDate, which is a separate field from birthday.
     */
    public LocalDate getBirthDate() {
        if (birthDate != null) {
            return new LocalDate(birthDate);
        } else {
            return null;
        }
    }
}
