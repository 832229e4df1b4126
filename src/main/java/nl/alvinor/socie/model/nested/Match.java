/*
 * Deprecated bean describing one scheduled match: codes for activity, category and team, the two
 * team names and scores, begin time and location, locker rooms, three free info texts and a
 * cancelled flag. It has no logic beyond getters and setters, and the deprecation makes the
 * compiler warn wherever it is still used.
 */
package nl.alvinor.socie.model.nested;

import java.util.Date;

@Deprecated
public class Match {

	private String  activitycode;
	private String  activitycatcode;
	private String  teamCode;
	private String  activity;
	private String  hometeam;
	/**
	 * Scores are kept as text, not numbers, so a value may be empty or non-numeric and callers
	 * must parse it themselves.
	 */
	private String  homescore;
	private String  awayteam;
	private String  awayscore;
	/**
	 * Two independent booleans, so nothing here stops both, or neither, from being true at once.
	 */
	private boolean isHomeTeam;
	private boolean isAwayTeam;
	private boolean isTimeAnnounced;
	private Date    beginDate;
	private String  location;
	private String  lockerRoomHome;
	private String  lockerRoomAway;
	private String  eventCode;
	/**
	 * Three free text slots with no fixed meaning in this class; each is returned exactly as it
	 * was set.
	 */
	private String  infoText1;
	private String  infoText2;
	private String  infoText3;
	/**
	 * Defaults to false, like the other boolean flags, until it is set.
	 */
	private boolean isCanceled;


	public String getActivitycode() {

		return this.activitycode;
	}


	public void setActivitycode(final String activitycode) {

		this.activitycode = activitycode;
	}


	public String getActivitycatcode() {

		return this.activitycatcode;
	}


	public void setActivitycatcode(final String activitycatcode) {

		this.activitycatcode = activitycatcode;
	}


	public String getTeamCode() {

		return this.teamCode;
	}


	public void setTeamCode(final String teamCode) {

		this.teamCode = teamCode;
	}


	public String getActivity() {

		return this.activity;
	}


	public void setActivity(final String activity) {

		this.activity = activity;
	}


	public String getHometeam() {

		return this.hometeam;
	}


	public void setHometeam(final String hometeam) {

		this.hometeam = hometeam;
	}


	public String getAwayteam() {

		return this.awayteam;
	}


	public void setAwayteam(final String awayteam) {

		this.awayteam = awayteam;
	}


	public boolean isHomeTeam() {

		return this.isHomeTeam;
	}


	public void setHomeTeam(final boolean isHomeTeam) {

		this.isHomeTeam = isHomeTeam;
	}


	public boolean isAwayTeam() {

		return this.isAwayTeam;
	}


	public void setAwayTeam(final boolean isAwayTeam) {

		this.isAwayTeam = isAwayTeam;
	}


	public boolean isTimeAnnounced() {

		return this.isTimeAnnounced;
	}


	public void setTimeAnnounced(final boolean isTimeAnnounced) {

		this.isTimeAnnounced = isTimeAnnounced;
	}


	public Date getBeginDate() {

		// Returns the stored Date object itself, so a caller that modifies it also alters this
		// match's begin date.
		return this.beginDate;
	}


	/**
	 * Keeps the caller's Date object rather than a copy, so changing that object later also
	 * changes what getBeginDate returns.
	 */
	public void setBeginDate(final Date beginDate) {

		this.beginDate = beginDate;
	}


	public String getLocation() {

		return this.location;
	}


	public void setLocation(final String location) {

		this.location = location;
	}


	public String getHomescore() {

		return this.homescore;
	}


	public void setHomescore(final String homescore) {

		this.homescore = homescore;
	}


	public String getAwayscore() {

		return this.awayscore;
	}


	public void setAwayscore(final String awayscore) {

		this.awayscore = awayscore;
	}


	public String getLockerRoomHome() {

		return this.lockerRoomHome;
	}


	public void setLockerRoomHome(final String lockerRoomHome) {

		this.lockerRoomHome = lockerRoomHome;
	}


	public String getLockerRoomAway() {

		return this.lockerRoomAway;
	}


	public void setLockerRoomAway(final String lockerRoomAway) {

		this.lockerRoomAway = lockerRoomAway;
	}


	public String getEventCode() {

		return this.eventCode;
	}


	public void setEventCode(final String eventCode) {

		this.eventCode = eventCode;
	}


	public String getInfoText1() {

		return this.infoText1;
	}


	public void setInfoText1(final String infoText1) {

		this.infoText1 = infoText1;
	}


	public String getInfoText2() {

		return this.infoText2;
	}


	public void setInfoText2(final String infoText2) {

		this.infoText2 = infoText2;
	}


	public String getInfoText3() {

		return this.infoText3;
	}


	public void setInfoText3(final String infoText3) {

		this.infoText3 = infoText3;
	}


	public boolean isCanceled() {

		return this.isCanceled;
	}


	public void setCanceled(final boolean isCanceled) {

		this.isCanceled = isCanceled;
	}
}
