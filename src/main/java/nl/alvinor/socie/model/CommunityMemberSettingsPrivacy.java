/*
 * Privacy defaults plus a flag for whether profiles are hidden.
 */
package nl.alvinor.socie.model;

public class CommunityMemberSettingsPrivacy {
    public CommunityMemberSettingsPrivacyDefaults defaults;
    public boolean profilesHidden;
}
