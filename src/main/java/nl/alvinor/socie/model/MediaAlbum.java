/*
 * Holds a media album: its links to module, page, feed and membership, its texts, groups, sort
 * order, cover image id, photo count and publish date. Some fields are public and read directly,
 * and the rest go through getters. Only page_id, type, title, summary, editBy, groups and image_id
 * have setters, so these are the only values a caller can change through methods.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class MediaAlbum extends AbstractSavableObject {
    /**
     * These public fields have no accessors; code reads and writes them directly.
     */
    public String module_id;
    public String membership_id;
    public boolean canAddPhotos;
    private String page_id;
    private String feed_id;
    private String albumId;
    private String type;
    private String title;
    private String summary;
    private String editBy;
    private List<KeyId> groups;
    private String sortBy;
    private String albumUrl;
    private String image_id;
    /**
     * Defaults to 0 when not set, so an empty album and a missing count look the same.
     */
    private int photoCount;
    private Date publishDate;

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEditBy() {
        return editBy;
    }

    public void setEditBy(String editBy) {
        this.editBy = editBy;
    }

    public List<KeyId> getGroups() {
        return groups;
    }

    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public Date getPublishDate() {
        return publishDate;
    }
}
