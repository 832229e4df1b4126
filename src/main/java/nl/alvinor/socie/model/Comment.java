/*
 * Comment with a body, the ids of what it belongs to, images, likes, author, mentions and nested
 * child comments with depth and parent id.
 */
package nl.alvinor.socie.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

@SuppressWarnings({"unused", "CanBeFinal"})
public class Comment extends AbstractSavableObject {
    public String body;
    public String module_id;
    public String group_id;
    public String community_id;
    public String news_id;
    public String moment_id;
    public String congratulatedMembership_id;
    public List<KeyId> images;
    // Starts as an empty list, so likes can be added without a null check.
    public List<Like> likes = new ArrayList<>();
    public String membership_id;
    public AppendedMembership appendedMembership;
    // Child comments use this same class, so replies form a tree.
    public List<Comment> childComments;
    public int depth;
    public String parentComment_id;
    public AppendedGroup appendedGroup;
    public AppendedMembership[] mentionedMemberships;
    public String document_id;
    public String photo_id;

    // Reads the creation Date from the saved-object base class and wraps it in a Joda DateTime, or
    // returns null.
    public DateTime getCreatedDateTime() {
        Date created = getCreated();

        if (created != null) {
            return new DateTime(created);
        } else {
            return null;
        }
    }
}
