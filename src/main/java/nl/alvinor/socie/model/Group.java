/*
 * Savable group record carrying a name, community, about text, photo, a free-form extra-field map,
 * image keys, its memberships and a nested set of external reference codes. Accessors read and
 * write fields directly. Only the membership list has a default, so every other reference field
 * stays null until it is set. ExternalReferences is an inner serializable class that holds string
 * codes and two int display orders.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

public class Group extends AbstractSavableObject {

    /**
     * Starts as an empty ArrayList, so getGroupMemberships returns a non-null list until
     * setGroupMemberships is given null. The list is returned and stored by reference, so callers
     * that change it change the group's own list.
     */
    private List<GroupMembership> groupMemberships = new ArrayList<>();

    private String name;

    private String community_id;
    private String about;
    private String photo;
    /**
     * Values are untyped Objects that callers must cast by key; the map itself is null until set.
     */
    private Map<String, Object> extraFields;
    private List<KeyId> images;
    private ExternalReferences externalReferences;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(Map<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public List<GroupMembership> getGroupMemberships() {
        return groupMemberships;
    }

    /**
     * Replaces the list reference outright, so passing null removes the empty-list default.
     */
    public void setGroupMemberships(List<GroupMembership> groupMemberships) {
        this.groupMemberships = groupMemberships;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public ExternalReferences getExternalReferences() {
        return externalReferences;
    }

    public void setExternalReferences(ExternalReferences externalReferences) {
        this.externalReferences = externalReferences;
    }

    /**
     * Non-static inner class: each instance keeps a hidden reference to an enclosing Group, and
     * Java serialization writes that Group along with it.
     */
    public class ExternalReferences implements Serializable {
        private String activity;
        private String activitycode;
        private String activitycatcode;
        private String teamcode;
        private String techteamid;
        private String displaygroupname;
        /**
         * The two display orders are primitive ints, so they read 0 when unset rather than null,
         * unlike the String codes.
         */
        private int displaygrouporder;
        private int displayteamorder;

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getActivitycode() {
            return activitycode;
        }

        public void setActivitycode(String activitycode) {
            this.activitycode = activitycode;
        }

        public String getActivitycatcode() {
            return activitycatcode;
        }

        public void setActivitycatcode(String activitycatcode) {
            this.activitycatcode = activitycatcode;
        }

        public String getTeamcode() {
            return teamcode;
        }

        public void setTeamcode(String teamcode) {
            this.teamcode = teamcode;
        }

        public String getTechteamid() {
            return techteamid;
        }

        public void setTechteamid(String techteamid) {
            this.techteamid = techteamid;
        }

        public String getDisplaygroupname() {
            return displaygroupname;
        }

        public void setDisplaygroupname(String displaygroupname) {
            this.displaygroupname = displaygroupname;
        }

        public int getDisplaygrouporder() {
            return displaygrouporder;
        }

        public void setDisplaygrouporder(int displaygrouporder) {
            this.displaygrouporder = displaygrouporder;
        }

        public int getDisplayteamorder() {
            return displayteamorder;
        }

        public void setDisplayteamorder(int displayteamorder) {
            this.displayteamorder = displayteamorder;
        }
    }
}
