/*
 * Groups a body string with two arrays of KeyId references, all public and left null until set.
 */
package nl.alvinor.socie.model.comments;

import nl.alvinor.socie.model.nested.KeyId;

public class CommentPatchInput {
	public String body;
	public KeyId[] images;
	public KeyId[] mentionedMembershipIds;
}
