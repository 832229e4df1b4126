/*
 * Has the same fields as MomentPatchInput, including a nullable Boolean pin flag.
 */
package nl.alvinor.socie.model.moments;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentPostInput {
	public String body;
	public KeyId[] files;
	public String group_id;
	public KeyId[] images;
	public Boolean isPinned;
	public KeyId[] mentionedMembershipIds;
}
