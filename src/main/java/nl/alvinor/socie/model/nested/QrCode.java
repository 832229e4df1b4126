/*
 * Settings for QR codes at club and union level, with an enabled flag and a label for each, plus a
 * list of KeyId groups.
 */
package nl.alvinor.socie.model.nested;

import java.util.List;

public class QrCode {

	private List<KeyId> groups;
	/**
	 * Club and union each pair an enabled flag with a label, and the two pairs are set
	 * independently.
	 */
	private boolean     isClubEnabled;
	private String      labelClub;
	private boolean     isUnionEnabled;
	private String      labelUnion;


	public boolean isClubEnabled() {

		return this.isClubEnabled;
	}


	public void setClubEnabled(final boolean enabled) {

		this.isClubEnabled = enabled;
	}


	public boolean isUnionEnabled() {

		return this.isUnionEnabled;
	}


	public void setUnionEnabled(final boolean enabled) {

		this.isUnionEnabled = enabled;
	}


	public String getLabelClub() {

		return this.labelClub;
	}


	public void setLabelClub(final String labelClub) {

		this.labelClub = labelClub;
	}


	public String getLabelUnion() {

		return this.labelUnion;
	}


	public void setLabelUnion(final String labelUnion) {

		this.labelUnion = labelUnion;
	}


	public List<KeyId> getGroups() {

		return this.groups;
	}


	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setGroups(final List<KeyId> groups) {

		this.groups = groups;
	}
}
