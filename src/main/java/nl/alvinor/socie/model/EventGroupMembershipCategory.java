/*
 * Three attendance answers for an event group: present, absent or maybe.
 */
package nl.alvinor.socie.model;

public enum EventGroupMembershipCategory {
    PRESENT,
    ABSENT,
    MAYBE,
}
