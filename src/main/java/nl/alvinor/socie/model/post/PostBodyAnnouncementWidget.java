/*
 * Two boolean flags carried as a serializable body, both false until set.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyAnnouncementWidget implements Serializable {
    public boolean isOpened;
    public boolean isOpenedManually;
}
