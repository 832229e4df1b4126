/*
 * Enumerates seven menu entry kinds, from personal lists to a module entry, an invite-link share
 * and a community switcher.
 */
package nl.alvinor.socie.model;

public enum CustomizationsMenuItemType {
    MY_EVENTS,
    MY_NOTIFICATIONS,
    MY_GROUPS,
    MY_KNLTB_MEMBERSHIP_CARD,
    MODULE,
    SHARE_INVITE_LINK,
    COMMUNITY_SWITCHER,
}
