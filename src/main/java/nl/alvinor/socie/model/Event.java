/*
 * Describes an event with its texts, place, time span, images and links, and nests two value
 * types: Registration holds the sign-up settings and Count holds the present, absent and maybe
 * tallies. Begin and end are kept as java.util.Date and can also be read as Joda DateTime through
 * wrapper getters that pass null through. Every field is read through a getter or, for
 * allowedMembershipIds, directly; no method here changes any value.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class Event extends AbstractSavableObject {
    private String name;
    private String description;
    private String location;
    private Date beginDate;
    private Date endDate;
    private String module_id;
    private String page_id;
    private String imageUrl;
    private String articleUrl;
    /**
     * List of KeyId references; it stays null when not set.
     */
    private List<KeyId> images;
    private Registration registration;
    private Count count;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Builds a new Joda DateTime from beginDate on each call; a null beginDate yields null rather
     * than an exception, so callers must null-check before comparing or formatting.
     */
    public DateTime getBeginDateTime() {
        if (beginDate != null) {
            return new DateTime(beginDate);
        } else {
            return null;
        }
    }

    /**
     * Follows the begin getter's null rule: with no endDate it returns null.
     */
    public DateTime getEndDateTime() {
        if (endDate != null) {
            return new DateTime(endDate);
        } else {
            return null;
        }
    }

    public String getModule_id() {
        return module_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public Registration getRegistration() {
        return registration;
    }

    public Count getCount() {
        return count;
    }

    /**
     * Sign-up settings for the event. Each of the three answer categories has an enabled flag, a
     * limited flag and an int max. The max fields default to 0 when not set, so a 0 on its own
     * does not tell an unset value from a real zero.
     */
    public static class Registration implements Serializable {
        private String type;
        private String url;
        private Date beginDate;
        private Date endDate;
        private String group_id;
        private List<KeyId> groups;
        private boolean isAnonymous;
        private boolean isRegistrableBySuperior;
        private boolean categoryPresent;
        private boolean categoryAbsent;
        private boolean categoryMaybe;
        private boolean categoryPresentLimited;
        private boolean categoryAbsentLimited;
        private boolean categoryMaybeLimited;
        private int categoryPresentMax;
        private int categoryAbsentMax;
        private int categoryMaybeMax;
        /**
         * Public field with no getter, read directly; it stays null when not set, so iterating it
         * needs a null check first.
         */
        public String[] allowedMembershipIds;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public String getGroup_id() {
            return group_id;
        }

        public List<KeyId> getGroups() {
            return groups;
        }

        public boolean isAnonymous() {
            return isAnonymous;
        }

        public boolean isRegistrableBySuperior() {
            return isRegistrableBySuperior;
        }

        public boolean isCategoryPresent() {
            return categoryPresent;
        }

        public boolean isCategoryAbsent() {
            return categoryAbsent;
        }

        public boolean isCategoryMaybe() {
            return categoryMaybe;
        }

        public boolean isCategoryPresentLimited() {
            return categoryPresentLimited;
        }

        public boolean isCategoryAbsentLimited() {
            return categoryAbsentLimited;
        }

        public boolean isCategoryMaybeLimited() {
            return categoryMaybeLimited;
        }

        public int getCategoryPresentMax() {
            return categoryPresentMax;
        }

        public int getCategoryAbsentMax() {
            return categoryAbsentMax;
        }

        public int getCategoryMaybeMax() {
            return categoryMaybeMax;
        }
    }

    /**
     * Per-answer tallies; each int defaults to 0 when not set.
     */
    public static class Count implements Serializable {
        private int present;
        private int absent;
        private int maybe;

        public int getPresent() {
            return present;
        }

        public int getAbsent() {
            return absent;
        }

        public int getMaybe() {
            return maybe;
        }
    }
}
