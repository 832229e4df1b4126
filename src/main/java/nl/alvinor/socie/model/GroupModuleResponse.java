/*
 * Serializable module entry of a group: id, type, name and preferences.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

import nl.alvinor.socie.model.nested.ModulePreferences;

public class GroupModuleResponse implements Serializable {
    public String _id;
    public ModuleType type;
    public String name;
    public ModulePreferences preferences;
}
