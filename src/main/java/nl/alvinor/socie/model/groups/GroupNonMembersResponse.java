/*
 * Holds one non-member entry: its appended membership, a creation string, an id and whether the
 * entry is an invitation or an access request.
 */
package nl.alvinor.socie.model.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.AppendedMembership;

public class GroupNonMembersResponse implements Serializable {
	public AppendedMembership appendedMembership;
	public String created;
	public String _id;
	public GroupNonMembersStatus status;
}
