/*
 * Describes one action menu entry by type, name, icon name and module id, all read through
 * getters.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class ActionMenuOption implements Serializable {
    private String type;
    private String name;
    private String iconFa;
    private String module_id;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIconFa() {
        return iconFa;
    }

    public String getModule_id() {
        return module_id;
    }
}
