/*
 * Plain record of a league, with its number, name, id, url and three rating strings.
 */
package nl.alvinor.socie.model;

public class AllUnitedLeague {
    public String number;
    public String name;
    public String leagueId;
    public String url;
    public String ratingDouble;
    public String ratingPadel;
    public String ratingSingle;
}
