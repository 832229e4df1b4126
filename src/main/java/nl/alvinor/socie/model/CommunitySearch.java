/*
 * A Community search result that also carries its customization.
 */
package nl.alvinor.socie.model;

public class CommunitySearch extends Community {
    /**
     * The field name is plural while its accessors are singular.
     */
    private Customization customizations;

    public Customization getCustomization() {
        return customizations;
    }

    public void setCustomization(Customization customization) {
        this.customizations = customization;
    }
}
