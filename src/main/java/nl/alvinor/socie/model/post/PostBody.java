/*
 * Mutable request body of public fields with no behaviour; the lists stay null unless a caller
 * assigns them, and the boolean register and int amount default to false and zero.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

public class PostBody implements Serializable {
    public String type;
    public boolean register;
    public String email;
    public String password;
    public String community_id;
    public String donation_id;
    public List<KeyId> images;
    public String membership_id;
    /**
     * Each entry carries its own donation id and amount, separate from the top-level donation_id
     * and amount fields.
     */
    public List<PostBodyDonation> donations;
    public String category;
    public String paymentProvider;
    public int amount;
    public String iban;
    public String platform;
}
