/*
 * Serializable credentials body holding email, ids, the current, old and new password strings and
 * an app type, none of them validated.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyLogin implements Serializable {
    public String email;
    public String user_id;
    public String membership_id;
    public String password;
    public String newPassword;
    public String oldPassword;
    public String appType;
}
