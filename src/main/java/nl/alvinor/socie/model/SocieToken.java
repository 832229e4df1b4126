/*
 * Holds an access token and its lifetime in seconds, and derives its expiry time.
 */
package nl.alvinor.socie.model;

import java.util.Date;

public class SocieToken {
    private String access_token;
    private int expires_in;
    /**
     * Stamped at construction, so expiry counts from when this object was made, not from when the
     * token was issued.
     */
    private final long created = System.currentTimeMillis();

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public Date getCreated() {
        return new Date(created);
    }

    /**
     * The 1000L forces long multiplication, so a large lifetime cannot overflow int; with
     * expires_in 3600 the result is created plus 3,600,000 ms, one hour later.
     */
    public Date getExpires() {
        return new Date(created + expires_in * 1000L);
    }
}
