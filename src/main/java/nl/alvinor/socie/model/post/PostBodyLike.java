/*
 * Serializable like body with one id field per kind of target, plus an emoji string, all null
 * until a caller sets them.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyLike implements Serializable {
    public String news_id;
    public String membership_id;
    public String photo_id;
    public String comment_id;
    public String document_id;
    public String moment_id;
    public String congratulatedMembership_id;
    public String module_id;
    public String emoji;
}
