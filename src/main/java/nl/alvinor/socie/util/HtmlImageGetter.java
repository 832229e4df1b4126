/*
 * Supplies images for HTML text shown in a TextView. getDrawable returns an empty
 * LevelListDrawable at once and fills it on a background thread. Data: URIs are decoded from
 * Base64 and other sources are fetched through ImageHelper; the bitmap is then scaled to the
 * TextView width and the drawable is switched to level 1. A runnable posted to the view then sets
 * the same text again so the loaded image is drawn.
 */
package nl.alvinor.socie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.Base64;
import android.widget.TextView;

import nl.alvinor.socie.helper.ImageHelper;

public class HtmlImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // Returned before any image loads. It shows nothing until the thread adds a level, so a
        // failed load leaves it empty.
        final LevelListDrawable levelDrawable = new LevelListDrawable();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Everything after the first comma is taken as the Base64 payload; with no comma,
                // indexOf gives -1 and the whole string is decoded.
                if (source.startsWith("data:")) {
                    // base64 inline image
                    String base64Image = source.substring(source.indexOf(',') + 1);
                    try {
                        // Invalid Base64 throws IllegalArgumentException, which leaves bitmap null
                        // so no level is added.
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    } catch (IllegalArgumentException e) {}
                } else {
                    bitmap = ImageHelper.getBitmapFromUrl(source);
                }

                if (bitmap != null) {
                    int resultingWidth = textView.getWidth();
                    // The height keeps the aspect ratio at the view width; an 800x600 bitmap in a
                    // 400-pixel-wide view becomes 400x300.
                    int resultingHeight = ((bitmap.getHeight() * resultingWidth) / bitmap.getWidth());

                    // A view that has not been laid out yet has width 0, which gives zero sizes,
                    // so the image is not added.
                    if (resultingWidth > 0 && resultingHeight > 0) {
                        // changing size of bitmap
                        Bitmap result = Bitmap.createScaledBitmap(bitmap, resultingWidth, resultingHeight, false);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(textView.getResources(), result);
                        // The level range 1 to 1 matches the setLevel(1) call below, which selects
                        // this bitmap.
                        levelDrawable.addLevel(1, 1, bitmapDrawable);
                        levelDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                        levelDrawable.setLevel(1);
                    }
                }

                //Refresh image
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.invalidate();
                        // Setting the same text again makes the TextView lay out its image spans
                        // again with the drawable's new bounds.
                        textView.setText(textView.getText());
                    }
                });
            }
        }).start();

        return levelDrawable;
    }
}
