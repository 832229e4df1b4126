/*
 * Holds the default for whether a member profile is hidden.
 */
package nl.alvinor.socie.model;

public class CommunityMemberSettingsPrivacyDefaults {
    public boolean isProfileHidden;
}
