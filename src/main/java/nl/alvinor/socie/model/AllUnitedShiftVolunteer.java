/*
 * Volunteer on a shift, with a function id, an external reference, a name, a released flag and the
 * linked membership.
 */
package nl.alvinor.socie.model;

public class AllUnitedShiftVolunteer {
    private String functionId;
    private String externalReference;
    public AppendedMembership appendedMembership;
    /**
     * Read through isReleased(); this flag has no setter.
     */
    private boolean isReleased;
    private String name;

    public String getFunctionId() {
        return functionId;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public String getName() {
        return name;
    }
}
