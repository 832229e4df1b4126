/*
 * Members-module group entry: id, appended group, and the section it falls under.
 */
package nl.alvinor.socie.model;

public class MembersModuleGroupResponse {

    public String _id;

    public AppendedGroup appendedGroup;

    public String section;
}
