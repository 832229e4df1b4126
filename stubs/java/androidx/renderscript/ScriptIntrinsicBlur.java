/*
 * Stand-in for androidx.renderscript.ScriptIntrinsicBlur (RenderScript support library): blurs the input
 * allocation into the output one with a box blur of the given radius, run horizontally then vertically.
 */
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Nothing native is held here, so there is nothing to release. */
    public void destroy() {
    }

    public void forEach(Allocation output) {
        int width = input.getType().width;
        int height = input.getType().height;
        int r = Math.max(0, Math.round(radius));
        int[] horizontal = new int[input.pixels.length];
        blur(input.pixels, horizontal, width, height, r, 1, width);
        blur(horizontal, output.pixels, height, width, r, width, 1);
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: lines of the given
     * length, pixels step apart within a line, lines lineStep apart.
     */
    private static void blur(int[] source, int[] target, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int pixel = source[start + k * step];
                    a += pixel >>> 24;
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    count++;
                }
                target[start + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
    }
}
