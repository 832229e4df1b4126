/*
 * Holds the settings for a new group, with access and visibility already set to defaults.
 */
package nl.alvinor.socie.model.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.GroupVisibility;

public class GroupPostInput implements Serializable {
	public String color;
	public String image_id;
	public String name;
	/**
	 * New instances start PUBLIC and VISIBLE, so these two fields are never null unless
	 * reassigned.
	 */
	public GroupAccess access = GroupAccess.PUBLIC;
	public GroupVisibility visibility = GroupVisibility.VISIBLE;
}
