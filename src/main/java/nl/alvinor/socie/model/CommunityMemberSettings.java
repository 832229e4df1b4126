/*
 * Wraps a community's privacy settings for members.
 */
package nl.alvinor.socie.model;

public class CommunityMemberSettings {
    public CommunityMemberSettingsPrivacy privacy;
}
