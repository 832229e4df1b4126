/*
 * Serializable record of one album photo, with its poster, like and comment counts, and creation
 * date.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;

public class AlbumPhotosResponse implements Serializable {
    public String _id;
    public String album_id;
    public String membership_id;
    public AppendedMembership appendedMembership;
    public int likeCount;
    public int commentCount;
    public Date created;

    /**
     * Wraps the raw Date in a Joda DateTime on each call, or returns null when no date was set.
     */
    public DateTime getCreated() {
        if (created != null) {
            return new DateTime(created);
        } else {
            return null;
        }
    }
}
