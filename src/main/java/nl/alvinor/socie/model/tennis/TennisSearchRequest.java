/*
 * Search filters held as strings; the age and rating bounds, day and period stay unparsed, so
 * callers must convert them.
 */
package nl.alvinor.socie.model.tennis;

public class TennisSearchRequest {
    public String ageFrom;
    public String ageUntil;
    public String opponent;
    public String ratingFrom;
    public String ratingUntil;
    public String dayOfWeek;
    public String dayPeriod;
}
