/*
 * Splits a member's groups into six separate arrays of AppendedGroup, one per category, each of
 * which may be null or empty independently.
 */
package nl.alvinor.socie.model.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.AppendedGroup;

public class MyGroupsResponse implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -2419728788522090254L;

	public AppendedGroup[] adminGroups;
	public AppendedGroup[] circles;
	public AppendedGroup[] districts;
	public AppendedGroup[] invites;
	public AppendedGroup[] others;
	public AppendedGroup[] teams;
}
