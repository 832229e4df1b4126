/*
 * Public-field holder that names one team by its activity category, activity and team codes.
 */
package nl.alvinor.socie.model.nested;

public class FavoriteTeam {

	public String activityCatCode;
	public String activityCode;
	public String teamCode;

}
