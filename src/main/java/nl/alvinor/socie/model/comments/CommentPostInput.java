package nl.alvinor.socie.model.comments;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * Fill only the target id that applies. The other ids stay null.
 */
public class CommentPostInput {
	public String body;
	/**
	 * The id fields keep the underscore spelling, since the field names are the wire names.
	 */
	public String congratulatedMembership_id;
	public String document_id;//documents
	public String group_id;
	public KeyId[] images;
	public KeyId[] mentionedMembershipIds;
	public String moment_id;//moments
	public String news_id;//news
	public String parentComment_id; // If this is a response to another comment, otherwise leave
					// empty.
	public String photo_id;
}
