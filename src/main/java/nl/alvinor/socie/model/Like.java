/*
 * Public-field like record that names its target by moment, news, photo or document id. It also
 * carries an emoji, a membership id with its appended membership, and an optional congratulated
 * membership id.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Like extends AbstractSavableObject {
    public String moment_id;
    public String news_id;
    public String photo_id;
    public String document_id;
    public String community_id;
    public String module_id;
    public String emoji;
    public String membership_id;
    public String congratulatedMembership_id;

    public AppendedMembership appendedMembership;
}
