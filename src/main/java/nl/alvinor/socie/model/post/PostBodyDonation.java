/*
 * One donation entry: an id plus an int amount that is zero when unset.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyDonation implements Serializable {
    public String donation_id;
    public int amount;
}
