/*
 * Extends the match model with a venue address, coordinates, accommodation, free-form notes, home
 * and away captain contacts and two dates, each behind a plain getter and setter. Values are
 * stored and returned as given, with no checks or derived fields. The dates are mutable
 * java.util.Date objects handled by reference, so a caller that changes one changes this object
 * too.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;

/**
 * Subclass of KnltbMatch, so a team program can be passed wherever a KnltbMatch is expected.
 */
public class KnltbTeamProgram extends KnltbMatch {

    private String clubCity;

    private String clubPostalCode;

    private String clubStreet;

    private String miscellaneous;

    private String captainHomeName;

    private String captainHomePhone;

    private String captainHomeEmail;

    private String captainAwayName;

    private String captainAwayPhone;

    private String captainAwayEmail;

    /**
     * presentDate and beginDate are independent; nothing here checks their order.
     */
    private Date presentDate;

    private Date beginDate;

    /**
     * Boxed Double, so null can mark unknown coordinates; unboxing a null into a double throws
     * NullPointerException.
     */
    private Double clubLat;

    private Double clubLng;


    private String clubAccommodation;

    public String getClubCity() {
        return clubCity;
    }

    public String getClubAccommodation() {
        return clubAccommodation;
    }

    public void setClubAccommodation(String clubAccommodation) {
        this.clubAccommodation = clubAccommodation;
    }

    public void setClubCity(String clubCity) {
        this.clubCity = clubCity;
    }

    public String getClubPostalCode() {
        return clubPostalCode;
    }

    public void setClubPostalCode(String clubPostalCode) {
        this.clubPostalCode = clubPostalCode;
    }

    public String getClubStreet() {
        return clubStreet;
    }

    public void setClubStreet(String clubStreet) {
        this.clubStreet = clubStreet;
    }

    public String getMiscellaneous() {
        return miscellaneous;
    }

    public void setMiscellaneous(String miscellaneous) {
        this.miscellaneous = miscellaneous;
    }

    public String getCaptainHomeName() {
        return captainHomeName;
    }

    public void setCaptainHomeName(String captainHomeName) {
        this.captainHomeName = captainHomeName;
    }

    public String getCaptainHomePhone() {
        return captainHomePhone;
    }

    public void setCaptainHomePhone(String captainHomePhone) {
        this.captainHomePhone = captainHomePhone;
    }

    public String getCaptainHomeEmail() {
        return captainHomeEmail;
    }

    public void setCaptainHomeEmail(String captainHomeEmail) {
        this.captainHomeEmail = captainHomeEmail;
    }

    public String getCaptainAwayName() {
        return captainAwayName;
    }

    public void setCaptainAwayName(String captainAwayName) {
        this.captainAwayName = captainAwayName;
    }

    public String getCaptainAwayPhone() {
        return captainAwayPhone;
    }

    public void setCaptainAwayPhone(String captainAwayPhone) {
        this.captainAwayPhone = captainAwayPhone;
    }

    public String getCaptainAwayEmail() {
        return captainAwayEmail;
    }

    public void setCaptainAwayEmail(String captainAwayEmail) {
        this.captainAwayEmail = captainAwayEmail;
    }

    /**
     * Returns the stored Date itself rather than a copy, so calling setTime on the result alters
     * this program's value.
     */
    public Date getPresentDate() {
        return presentDate;
    }

    /**
     * Keeps the passed reference, so later changes the caller makes to that Date show up here.
     */
    public void setPresentDate(Date presentDate) {
        this.presentDate = presentDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * Returns null when no latitude was set.
     */
    public Double getClubLat() {
        return clubLat;
    }

    public void setClubLat(Double clubLat) {
        this.clubLat = clubLat;
    }

    public Double getClubLng() {
        return clubLng;
    }

    public void setClubLng(Double clubLng) {
        this.clubLng = clubLng;
    }

}
