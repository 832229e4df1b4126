/*
 * Stand-in for androidx.renderscript.Element (RenderScript support library): the pixel element of an
 * allocation; only 8-bit RGBA pixels are used.
 */
package androidx.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
