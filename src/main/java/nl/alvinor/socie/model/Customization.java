/*
 * Community customization built on the saved-object base: community id, colors, a splash-logo flag
 * and a two-level map of image strings.
 */
package nl.alvinor.socie.model;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.model.login.CustomizationColors;
import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Customization extends AbstractSavableObject {
    private String community_id;
    private CustomizationColors colors;
    public boolean hideLogoOnSplash;
    /**
     * Declared as HashMap, so the setter accepts only HashMap instances and not any other Map.
     */
    private HashMap<String, Map<String, String>> images;

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public CustomizationColors getColors() {
        return colors;
    }

    public void setColors(CustomizationColors colors) {
        this.colors = colors;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, Map<String, String>> getImages() {
        return images;
    }

    public void setImages(HashMap<String, Map<String, String>> images) {
        this.images = images;
    }
}
