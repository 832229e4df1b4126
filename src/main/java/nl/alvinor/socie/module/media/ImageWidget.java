/*
 * Base for album grid cells: it inflates photo_widget into this FrameLayout and loads images into
 * the inner drawee view. Subclasses set the album and position fields and call setImageURI.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MediaAlbum;

public abstract class ImageWidget extends FrameLayout {

    private final SimpleDraweeView image;

    protected int position;
    protected MediaAlbum album;

    protected ImageWidget(Context context) {
        super(context);
        inflate(context, R.layout.photo_widget, this);
        image = findViewById(R.id.image);
    }

    /**
     * The request asks the image pipeline to resize to the widget's width and height as they are
     * when this method is called.
     */
    protected void setImageURI(String imageUrl) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(ResizeOptions.forDimensions(getWidth(), getHeight()))
                .build();
        image.setImageRequest(imageRequest);
    }

}
