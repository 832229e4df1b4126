/*
 * Stand-in for androidx.renderscript.Type (RenderScript support library): the size and pixel format of an
 * allocation.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Type {

    final int width;
    final int height;
    final Bitmap.Config config;

    Type(int width, int height, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
    }
}
