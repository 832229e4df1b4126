/*
 * Immutable value holding one location group's code, display name and image URL, which
 * LocationGroupView reads to draw its header.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

class LocationGroup {

    public final String groupCode;
    public final String groupName;
    public final String groupImageUrl;

    LocationGroup(String groupCode, String groupName, String groupImageUrl) {
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.groupImageUrl = groupImageUrl;
    }
}
