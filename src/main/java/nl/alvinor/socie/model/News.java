/*
 * Savable news article with a publish date, texts, owning community, module, page and feed, media
 * URLs, images, extra fields, a pin flag and counters. Most accessors pass fields through
 * unchanged. getPublishDateTime converts the stored Date to a Joda DateTime, and the count
 * accessors convert between the stored ints and long. audioUrl, feedName and the two counts are
 * also public fields.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class News extends AbstractSavableObject {
    private Date publishDate;
    private String title;
    private String headline;
    private String body;
    private String community_id;
    private String module_id;
    private String page_id;
    private String feed_id;
    private String editor;
    private String externalReference;
    /**
     * Declared as HashMap rather than Map, so setExtraFields accepts only HashMap instances. Its
     * values are untyped Objects, and the map is null until set.
     */
    private HashMap<String, Object> extraFields;

    private String imageUrl;
    private String articleUrl;
    private String videoUrl;
    public String audioUrl;

    private List<KeyId> images;
    /**
     * Primitive flag that reads false until set; its accessors are isPinned and setPinned.
     */
    private boolean isPinned;
    public int commentCount;
    public int likeCount;

    public String feedName;

    public Date getPublishDate() {
        return publishDate;
    }

    /**
     * Wraps the same instant in a new Joda DateTime in the default time zone on each call. It
     * returns null when no publish date is set, so callers must check for null before formatting.
     */
    public DateTime getPublishDateTime() {
        if (publishDate != null) {
            return new DateTime(publishDate);
        }

        return null;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public HashMap<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(HashMap<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    /**
     * Widens the stored int to long, so the result always lies within int range.
     */
    public long getCommentCount() {
        return commentCount;
    }

    /**
     * Narrows with a cast that keeps only the low 32 bits: 4294967297 is stored as 1 and
     * 2147483648 as -2147483648, with no exception.
     */
    public void setCommentCount(long commentCount) {
        this.commentCount = (int) commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    /**
     * Narrows the same way as setCommentCount, so like counts outside int range wrap too.
     */
    public void setLikeCount(long likeCount) {
        this.likeCount = (int) likeCount;
    }
}
