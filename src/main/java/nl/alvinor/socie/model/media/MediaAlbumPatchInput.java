/*
 * Holds album settings with non-null defaults for title, publish date, sort order and edit mode.
 */
package nl.alvinor.socie.model.media;

import nl.alvinor.socie.model.nested.KeyId;

public class MediaAlbumPatchInput {
	public KeyId[] groups;
	public String summary;
	public String title = "";
	public String publishDate = "";
	/**
	 * A new instance sorts OLD and allows editing by ADMINS until these fields are reassigned.
	 */
	public MediaAlbumSort sortBy = MediaAlbumSort.OLD;
	public MediaAlbumEditBy editBy = MediaAlbumEditBy.ADMINS;
}
