/*
 * Serializable follow body with a type string next to one id field per kind of item; dueDate is a
 * plain string and is not parsed here.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyFollower implements Serializable {
    public String type;
    public String news_id;
    public String membership_id;
    public String birthdayMembership_id;
    public String document_id;
    public String photo_id;
    public String survey_id;
    public String dueDate;
    public String module_id;
    public String moment_id;
    public String album_id;
}
