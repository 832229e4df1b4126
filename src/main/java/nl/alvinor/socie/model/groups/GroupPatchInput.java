/*
 * Collects group settings that can each be left as null, including access, visibility and document
 * state.
 */
package nl.alvinor.socie.model.groups;

import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupVisibility;

public class GroupPatchInput {
	public String about;
	public GroupAccess access;
	/**
	 * A Boolean rather than a boolean, so it can stay null, unlike a primitive, which always holds
	 * true or false.
	 */
	public Boolean canRequestAccess;
	public String color;
	public String image_id;
	public String name;
	public GroupVisibility visibility;
	public DocumentState state;
}
