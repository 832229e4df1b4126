/*
 * One court or court group with display fields and its list of time slots, which is null until
 * assigned.
 */
package nl.alvinor.socie.model.tennis;

import java.util.List;

public class TennisCourtLocation {
    public String groupName;
    public String groupKey;
    public String name;
    public String shortName;
    public String imageUrl;
    public String color;
    public String groupCode;
    public List<TennisCourtSlot> slots;
}
