/*
 * Four fixed values used by ModulePreferences.canAdd.
 */
package nl.alvinor.socie.model.nested;

public enum ModulePreferencesCanAdd {
	ADMINS,
	DISABLED,
	EVERYONE,
	GROUPS
}
