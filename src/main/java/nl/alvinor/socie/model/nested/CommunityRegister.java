/*
 * Holds a community's sign-up settings: whether sign-up and tickets are on, an info text, and url,
 * email and phone contacts. Both flags default to false when not set.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class CommunityRegister implements Serializable {
    private boolean isEnabled;
    private boolean isTicketEnabled;
    private String info;
    private String url;
    private String email;
    private String phone;

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isTicketEnabled() {
        return isTicketEnabled;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
