/*
 * Serializable menu entry: item type, value, module id and an iconFa string.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class CustomizationsMenuItem implements Serializable {
    public CustomizationsMenuItemType type;
    public String value;
    public String module_id;
    public String iconFa;
}
