/*
 * A content item of a page: title, body, optional video and article links, images and files.
 * module_id, imageUrl and the like and comment counts are public fields that other code can set
 * directly, while the other fields have getters only.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Document extends AbstractSavableObject {
    /**
     * Public fields that callers read and write directly, with no getters.
     */
    public String module_id;
    public String imageUrl;
    public int likeCount;
    public int commentCount;
    private String page_id;
    private String title;
    private String body;
    private String videoUrl;
    private String articleUrl;
    private List<KeyId> images;
    private List<MomentFile> files;

    public String getPage_id() {
        return page_id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public List<MomentFile> getFiles() {
        return files;
    }
}
