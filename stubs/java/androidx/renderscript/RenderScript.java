/*
 * Stand-in for androidx.renderscript (the RenderScript support library, not published in a usable form):
 * the context that ImageHelper.blurImage hands to its allocations and its blur script. The blur runs in
 * plain Java on the bitmap's pixels.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held here, so there is nothing to release. */
    public void destroy() {
    }
}
