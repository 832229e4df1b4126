/*
 * Holds an image url with its int width and height, both 0 when not set.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
