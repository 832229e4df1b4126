/*
 * Serializable availability profile keyed by externalReference, with three period fields for each
 * weekday, four play-type fields, two strength fields and remarks, each a private string behind a
 * getter and setter. Accessors store and return values unchanged, with no parsing or checks, so
 * every field reads null until set. Method names keep the field underscores, so bean introspection
 * sees properties such as mon_period1 and double_default.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

public class TennisSearchAvailability implements Serializable {

    /**
     * Identifier string, the same field name that the reservation player and search response
     * models carry.
     */
    private String externalReference;
    /**
     * Period fields follow the pattern day_periodN, with N from 1 to 3 and the days in order from
     * mon to sun, 21 fields in all.
     */
    private String mon_period1;
    private String mon_period2;
    private String mon_period3;
    private String tue_period1;
    private String tue_period2;
    private String tue_period3;
    private String wed_period1;
    private String wed_period2;
    private String wed_period3;
    private String thu_period1;
    private String thu_period2;
    private String thu_period3;
    private String fri_period1;
    private String fri_period2;
    private String fri_period3;
    private String sat_period1;
    private String sat_period2;
    private String sat_period3;
    private String sun_period1;
    private String sun_period2;
    private String sun_period3;
    /**
     * Four play-type fields: single, single_mixed, double_default and double_mixed; a field cannot
     * be named double because that is a Java keyword.
     */
    private String single;
    private String single_mixed;
    private String double_default;
    private String double_mixed;
    /**
     * Strength values are strings like every other field, so comparisons must parse them first.
     */
    private String strength_single;
    private String strength_double;
    /**
     * Free text with no length limit in this class.
     */
    private String remarks;

    /**
     * Returns null until setExternalReference has been called.
     */
    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    /**
     * Each day has the same three getter and setter pairs; the Monday pairs here set the pattern
     * repeated through sun_period3.
     */
    public String getMon_period1() {
        return mon_period1;
    }

    /**
     * Overwrites the previous value; no other period field changes.
     */
    public void setMon_period1(String mon_period1) {
        this.mon_period1 = mon_period1;
    }

    public String getMon_period2() {
        return mon_period2;
    }

    public void setMon_period2(String mon_period2) {
        this.mon_period2 = mon_period2;
    }

    public String getMon_period3() {
        return mon_period3;
    }

    public void setMon_period3(String mon_period3) {
        this.mon_period3 = mon_period3;
    }

    public String getTue_period1() {
        return tue_period1;
    }

    public void setTue_period1(String tue_period1) {
        this.tue_period1 = tue_period1;
    }

    public String getTue_period2() {
        return tue_period2;
    }

    public void setTue_period2(String tue_period2) {
        this.tue_period2 = tue_period2;
    }

    public String getTue_period3() {
        return tue_period3;
    }

    public void setTue_period3(String tue_period3) {
        this.tue_period3 = tue_period3;
    }

    public String getWed_period1() {
        return wed_period1;
    }

    public void setWed_period1(String wed_period1) {
        this.wed_period1 = wed_period1;
    }

    public String getWed_period2() {
        return wed_period2;
    }

    public void setWed_period2(String wed_period2) {
        this.wed_period2 = wed_period2;
    }

    public String getWed_period3() {
        return wed_period3;
    }

    public void setWed_period3(String wed_period3) {
        this.wed_period3 = wed_period3;
    }

    public String getThu_period1() {
        return thu_period1;
    }

    public void setThu_period1(String thu_period1) {
        this.thu_period1 = thu_period1;
    }

    public String getThu_period2() {
        return thu_period2;
    }

    public void setThu_period2(String thu_period2) {
        this.thu_period2 = thu_period2;
    }

    public String getThu_period3() {
        return thu_period3;
    }

    public void setThu_period3(String thu_period3) {
        this.thu_period3 = thu_period3;
    }

    public String getFri_period1() {
        return fri_period1;
    }

    public void setFri_period1(String fri_period1) {
        this.fri_period1 = fri_period1;
    }

    public String getFri_period2() {
        return fri_period2;
    }

    public void setFri_period2(String fri_period2) {
        this.fri_period2 = fri_period2;
    }

    public String getFri_period3() {
        return fri_period3;
    }

    public void setFri_period3(String fri_period3) {
        this.fri_period3 = fri_period3;
    }

    public String getSat_period1() {
        return sat_period1;
    }

    public void setSat_period1(String sat_period1) {
        this.sat_period1 = sat_period1;
    }

    public String getSat_period2() {
        return sat_period2;
    }

    public void setSat_period2(String sat_period2) {
        this.sat_period2 = sat_period2;
    }

    public String getSat_period3() {
        return sat_period3;
    }

    public void setSat_period3(String sat_period3) {
        this.sat_period3 = sat_period3;
    }

    public String getSun_period1() {
        return sun_period1;
    }

    public void setSun_period1(String sun_period1) {
        this.sun_period1 = sun_period1;
    }

    public String getSun_period2() {
        return sun_period2;
    }

    public void setSun_period2(String sun_period2) {
        this.sun_period2 = sun_period2;
    }

    public String getSun_period3() {
        return sun_period3;
    }

    public void setSun_period3(String sun_period3) {
        this.sun_period3 = sun_period3;
    }

    public String getSingle() {
        return single;
    }

    /**
     * Stores the given string as is; a null argument clears the field.
     */
    public void setSingle(String single) {
        this.single = single;
    }

    public String getSingle_mixed() {
        return single_mixed;
    }

    public void setSingle_mixed(String single_mixed) {
        this.single_mixed = single_mixed;
    }

    public String getDouble_default() {
        return double_default;
    }

    /**
     * The setter name follows the field, so the bean property is double_default, not double.
     */
    public void setDouble_default(String double_default) {
        this.double_default = double_default;
    }

    public String getDouble_mixed() {
        return double_mixed;
    }

    public void setDouble_mixed(String double_mixed) {
        this.double_mixed = double_mixed;
    }

    public String getStrength_single() {
        return strength_single;
    }

    /**
     * Strength setters store text only; no range is enforced.
     */
    public void setStrength_single(String strength_single) {
        this.strength_single = strength_single;
    }

    public String getStrength_double() {
        return strength_double;
    }

    public void setStrength_double(String strength_double) {
        this.strength_double = strength_double;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * No trimming or length check; the string is kept exactly as passed.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
