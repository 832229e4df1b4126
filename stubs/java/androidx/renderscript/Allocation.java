/*
 * Stand-in for androidx.renderscript.Allocation (RenderScript support library): a block of pixels, kept
 * here as an ARGB int array.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** Nothing native is held here, so there is nothing to release. */
    public void destroy() {
    }

    public void copyTo(Bitmap bitmap) {
        if (!bitmap.isMutable()) {
            throw new RSRuntimeException("Bitmap is not mutable");
        }
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }
}
