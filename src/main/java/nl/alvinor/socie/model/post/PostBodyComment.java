/*
 * Serializable comment body holding the text in body, optional image keys, and separate id fields
 * for the item, community, group and module it concerns.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

public class PostBodyComment implements Serializable {
    public String membership_id;
    public String news_id;
    public String photo_id;
    public String document_id;
    public String congratulatedMembership_id;
    public String moment_id;
    public List<KeyId> images;
    public String body;
    public String community_id;
    public String group_id;
    public String module_id;
}
