/*
 * Holds one java.util.Date by reference; the getter returns the same mutable object the setter
 * received.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;

public class TennisDay {

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    private Date beginDate;
}
