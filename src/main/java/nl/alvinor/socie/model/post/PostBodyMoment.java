/*
 * Serializable moment body: text, separate image and file key lists, and the community,
 * membership, group and module ids it belongs to.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

public class PostBodyMoment implements Serializable {
    public String body;
    public String community_id;
    public List<KeyId> images;
    public List<KeyId> files;
    public String membership_id;
    public String group_id;
    public String module_id;
}
