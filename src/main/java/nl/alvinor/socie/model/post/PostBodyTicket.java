/*
 * Serializable ticket body: a type, free text in body, and one id field per kind of item or page
 * it refers to.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyTicket implements Serializable {
    public String type;
    public String membership_id;
    public String photo_id;
    public String comment_id;
    public String moment_id;
    public String body;
    public String ticketMembership_id;
    public String community_id;
    public String page_id;
    public String album_id;
    public String module_id;
}
