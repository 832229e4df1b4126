/*
 * Holds a page's name, its module id and a color string, on top of the shared id and timestamps.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Page extends AbstractSavableObject {
    private String name;
    private String module_id;
    private String color;

    public String getName() {
        return name;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getColor() {
        return color;
    }
}
