/*
 * Self-contained slot description with court details, Joda times, a nullable Integer duration and
 * md5slotkey, a field name shared with the AllUnited post body.
 */
package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

public class TennisCourtSlotKey {
    public String groupName;
    public String courtName;
    public String courtImageUrl;
    public String courtColor;
    public DateTime beginDate;
    public DateTime endDate;
    public Integer duration;
    public String md5slotkey;
    public String groupCode;
    public String color;
}
