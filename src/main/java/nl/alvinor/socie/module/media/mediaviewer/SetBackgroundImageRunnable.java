/*
 * Puts a fixed bitmap on a fixed ImageView when run, so that assignment can be handed as a
 * Runnable to whatever thread or queue runs it.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

class SetBackgroundImageRunnable implements Runnable {

    private final ImageView imageView;
    private final Bitmap bitmap;

    SetBackgroundImageRunnable(ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }

}
