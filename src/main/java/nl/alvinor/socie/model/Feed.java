/*
 * Holds a feed's name, type and url on top of the shared id and timestamps from
 * AbstractSavableObject.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Feed extends AbstractSavableObject {
    private String name;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
