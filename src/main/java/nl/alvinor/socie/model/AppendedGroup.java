/*
 * Serializable group summary embedded in other records: id, type, name, color, visibility,
 * modules, images, join permissions, team codes, member count and state.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

import nl.alvinor.socie.model.nested.KeyId;

public class AppendedGroup implements Serializable {

    /**
     * A fixed id keeps stored groups readable across compatible class changes.
     */
    private static final long serialVersionUID = 4512156468473880411L;

    public String _id;
    public GroupType type;
    public String name;
    public String color;
    public GroupVisibility visibility;
    public String photo;
    public boolean showTimeline;
    public GroupModuleResponse[] modules;
    public KeyId[] images;
    public String avatarLetters;
    public boolean canJoin;
    public boolean canLeave;
    public boolean canRequestAccess;
    public String externalGroupId;
    public String activityCode;
    public String activityCatCode;
    public String teamCode;
    public int membershipCount;
    public DocumentState state;
}
