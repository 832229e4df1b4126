/*
 * Overview widget response that adds an array of media albums.
 */
package nl.alvinor.socie.model;

public class AlbumsWidgetResponse extends OverviewWidgetResponse {
    public MediaAlbum[] albums;
}
