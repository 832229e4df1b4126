/*
 * Serializable group payload that keeps its creation timestamp as raw text and parses it on demand
 * in getCreated.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

import nl.alvinor.socie.model.groups.GroupNonMembersResponse;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GroupResponse implements Serializable {

    private static final long serialVersionUID = -6881800767458328205L;

    public String _id;

    public AppendedGroup appendedGroup;

    public GroupMembershipResponse[] groupMemberships;

    public String community_id;

    public GroupNonMembersResponse[] nonMembers;

    public String about;

    public String created;
    public String feed_id;

    /**
     * Builds a Joda formatter on each call. The trailing Z is a quoted literal, so it is matched
     * but no zone is applied, which yields a zone-less LocalDateTime. Null text returns null, and
     * text that does not match the pattern makes Joda throw IllegalArgumentException.
     */
    public LocalDateTime getCreated() {
        if (created != null) {
            DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            return format.parseLocalDateTime(created);
        }

        return null;
    }
}
