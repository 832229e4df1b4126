/*
 * Serializable body of public string fields plus a free-form memberData map whose values are
 * untyped Objects, so readers must cast each entry; register defaults to false.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.HashMap;

public class PostBodyAllUnited implements Serializable {
    public String md5slotkey;
    /**
     * Declared as HashMap rather than Map, so only a HashMap or a subclass of it can be assigned.
     */
    public HashMap<String, Object> memberData;
    public boolean register;
    public String matchId;
    public String teamcode;
    public String scoreChallenged;
    public String scoreChallenger;
    public String externalReferenceChallenged;
    public String externalReferenceChallenger;
    public String action_type;
    public String contact_edit;
    public String reservationid;
    public String scanData;
    public String activitycode;
    public String activitycatcode;
    public String externalReference;
}
