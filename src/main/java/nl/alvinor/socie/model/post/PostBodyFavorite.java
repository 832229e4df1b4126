/*
 * Serializable favorite body of string fields; every id, including the club and bond numbers, is
 * kept as text.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyFavorite implements Serializable {
    public String community_id;
    public String membership_id;
    public String text;
    public String label;
    public String knltbTeamId;
    public String clubNumber;
    public String tennisBondsnummer;
}
