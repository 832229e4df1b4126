/*
 * A donation campaign: name, description, media links, images, end date, and the collected and
 * target amounts. The fields have getters only.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Donation extends AbstractSavableObject {
    private String name;
    private String description;
    private String videoUrl;
    private String articleUrl;
    private List<KeyId> images;
    private Date endDate;
    /**
     * Kept as a String, not a boolean.
     */
    private String showCollected;
    /**
     * Integer rather than int, so either amount may be null when it is absent.
     */
    private Integer cashAmount;
    private Integer targetAmount;
    /**
     * A primitive boolean, so it is false when it is not set.
     */
    private boolean isTargetAmountVisible;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public Date getEndDate() {
        return endDate;
    }

    public String getShowCollected() {
        return showCollected;
    }

    public Integer getCashAmount() {
        return cashAmount;
    }

    public Integer getTargetAmount() {
        return targetAmount;
    }

    public boolean isTargetAmountVisible() {
        return isTargetAmountVisible;
    }
}
