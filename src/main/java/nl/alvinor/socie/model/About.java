/*
 * Serializable holder for a title, a description and a last-modified time.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class About implements Serializable {

    /**
     * A fixed id keeps stored instances readable.
     */
    private static final long serialVersionUID = -1064850273510209688L;

    public String title;
    public String description;
    public DateTime modified;

}
