/*
 * Holds a media item with its owning membership id, a url and a list of ImageItem entries, each
 * with its own url, width and height.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ImageItem;

public class MediaItem extends AbstractSavableObject {
    private String membership_id;
    private String url;
    private List<ImageItem> images;

    public String getMembership_id() {
        return membership_id;
    }

    public String getUrl() {
        return url;
    }

    public List<ImageItem> getImages() {
        return images;
    }
}
