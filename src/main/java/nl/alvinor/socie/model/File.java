/*
 * Holds a file's type, an int duration and a list of image references, plus the shared id and
 * timestamps; duration defaults to 0 when not set.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class File extends AbstractSavableObject {
    private String fileType;
    private int duration;
    private List<KeyId> images;

    public String getFileType() {
        return fileType;
    }

    public int getDuration() {
        return duration;
    }

    public List<KeyId> getImages() {
        return images;
    }
}
