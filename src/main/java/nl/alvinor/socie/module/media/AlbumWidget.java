/*
 * Album tile that extends AbstractAlbumWidget with a "shared album" label, visible only when
 * MediaAlbumHelper reports the album as shared. Text colors follow whether an image is available:
 * primary and secondary colors on a plain background, white over an image.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MediaAlbumHelper;

public class AlbumWidget extends AbstractAlbumWidget {

    private final TextView sharedAlbumText;

    public AlbumWidget(Context context) {
        super(context, R.layout.album_widget);
        sharedAlbumText = findViewById(R.id.shared_album_text);
    }

    @Override
    public void updateContents() {
        // The base contents are updated first, then the label's visibility.
        super.updateContents();
        updateSharedAlbumText();
    }

    @Override
    protected void updateImage() {
        super.updateImage();

        // A null or empty image URL means no picture sits behind the text, so dark text colors are
        // used.
        if (TextUtils.isEmpty(MediaAlbumHelper.getImageUrl(getContext(), album))) {
            titleText.setTextColor(getResources().getColor(R.color.txtPrimary));
            sharedAlbumText.setTextColor(getResources().getColor(R.color.txtSecondary));
        } else {
            titleText.setTextColor(getResources().getColor(R.color.white));
            sharedAlbumText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void updateSharedAlbumText() {
        if (MediaAlbumHelper.isSharedAlbum(album)) {
            sharedAlbumText.setVisibility(VISIBLE);
        } else {
            sharedAlbumText.setVisibility(GONE);
        }
    }
}
