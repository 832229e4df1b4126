/*
 * Personal details input. Every field is a String except gender, so the birth date travels as
 * unparsed text.
 */
package nl.alvinor.socie.model;

public class MembershipPersonInput {

    public String firstName;
    public String middleName;
    public String lastName;
    public String emailAddress;
    public String mobileNumber;
    public String phoneNumber;
    public MembershipGender gender;
    public String birthDate;
    public String about;
    public String photo;
    public String image_id;
}
