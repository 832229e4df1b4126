/*
 * Savable record that ties a membership and a community to a club number, with a label and a text.
 * Every field is a String behind a plain getter and setter that does no checking, so null and
 * empty values pass through as given.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Favorite extends AbstractSavableObject {
    /**
     * Underscored field names carry into the accessor names as they stand, for example
     * getMembership_id and setCommunity_id.
     */
    private String membership_id;
    private String community_id;
    private String clubNumber;
    private String label;
    private String text;

    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getClubNumber() {
        return clubNumber;
    }

    public void setClubNumber(String clubNumber) {
        this.clubNumber = clubNumber;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
