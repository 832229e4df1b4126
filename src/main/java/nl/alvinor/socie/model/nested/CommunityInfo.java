/*
 * Holds a community's about text, website, email and phone, all strings read through getters.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class CommunityInfo implements Serializable {
    private String about;
    private String website;
    private String email;
    private String phone;

    public String getAbout() {
        return about;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
