/*
 * Holds one social media post: platform, post and user ids, user and profile names, avatar url,
 * message text, image urls, publish date and two int counters. The module_id is public and read
 * directly; every other field goes through a getter.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Social implements Serializable {
    public String module_id;
    private String platform;
    private String postId;
    private String userId;
    private String userName;
    private String profileName;
    private String avatarUrl;
    private String message;
    private List<String> images;
    private Date publishDate;
    /**
     * Both counters default to 0 when not set.
     */
    private int retweetCount;
    private int favoriteCount;

    public String getPlatform() {
        return platform;
    }

    public String getPostId() {
        return postId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getImages() {
        return images;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }
}
