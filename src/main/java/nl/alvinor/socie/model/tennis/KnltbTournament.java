/*
 * Holds a tournament's id, name, and begin and end dates.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;

public class KnltbTournament {

    private String id;

    private String name;

    private Date beginDate;

    private Date endDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
