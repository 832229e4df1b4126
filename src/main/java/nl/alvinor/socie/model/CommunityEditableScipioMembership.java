/*
 * Editable membership with id, image id, photo and about text.
 */
package nl.alvinor.socie.model;

public class CommunityEditableScipioMembership {
    public String _id;
    public String image_id;
    public String photo;
    public String about;
}
