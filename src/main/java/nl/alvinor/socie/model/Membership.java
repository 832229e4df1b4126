/*
 * Holds a membership: the person, preferences, privacy settings and a map of extra field values,
 * plus a public appendedMembership that callers read directly.
 */
package nl.alvinor.socie.model;

import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.model.nested.MembershipPrivacy;

public class Membership extends AbstractSavableObject {
    public AppendedMembership appendedMembership;
    private Person person;
    private MembershipPreferences preferences;
    private MembershipPrivacy privacy;
    /**
     * Values are typed Object, so readers must cast each entry; the map itself may be null when
     * not set.
     */
    private Map<String, Object> extraFields;

    public Person getPerson() {
        return person;
    }

    public MembershipPreferences getPreferences() {
        return preferences;
    }

    public MembershipPrivacy getPrivacy() {
        return privacy;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }
}
