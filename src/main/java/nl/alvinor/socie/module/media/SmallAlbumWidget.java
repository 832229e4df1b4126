/*
 * Album widget that uses the small album layout.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;

import nl.alvinor.socie.R;

public class SmallAlbumWidget extends AbstractAlbumWidget {

    public SmallAlbumWidget(Context context) {
        super(context, R.layout.small_album_widget);
    }
}
