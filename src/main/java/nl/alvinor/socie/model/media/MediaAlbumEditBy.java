/*
 * Declares the four edit modes ADMINS, DISABLED, EVERYONE and GROUPS, with ADMINS as the album
 * inputs' default.
 */
package nl.alvinor.socie.model.media;

public enum MediaAlbumEditBy {
	ADMINS,
	DISABLED,
	EVERYONE,
	GROUPS,
}
