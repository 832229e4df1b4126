/*
 * Patch body with an image id, about text and photo.
 */
package nl.alvinor.socie.model;

public class CommunityEditableScipioMembershipPatchInput {
    public String image_id;
    public String about;
    public String photo;
}
