/*
 * Declares the two album sort orders, OLD and NEW; OLD is the default in both album inputs.
 */
package nl.alvinor.socie.model.media;

public enum MediaAlbumSort {
	OLD,
	NEW,
}
