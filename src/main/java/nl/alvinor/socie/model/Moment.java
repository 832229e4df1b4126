/*
 * Public-field moment post with author and group references, a body, pin and admin flags, comment
 * and like counts, comments and mentions. The images and files lists start empty, while the
 * comments and mentions arrays start null.
 */
package nl.alvinor.socie.model;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Moment extends AbstractSavableObject {

    public AppendedMembership appendedMembership;
    public AppendedGroup postedInAppendedGroup;
    public AppendedGroup appendedGroup;
    public String body;
    public String community_id;
    public String group_id;
    public String module_id;
    public boolean isPinned;
    public boolean isPostedByGroupAdmin;

    public int commentCount;
    public int likeCount;

    public Comment[] comments;
    public AppendedMembership[] mentionedMemberships;

    public String membership_id;

    public List<KeyId> images = new ArrayList<>();
    public List<MomentFile> files = new ArrayList<>();
}
