/*
 * Pairs a group id with a category string.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class GroupMembership implements Serializable {
    private String _id;
    private String category;

    public String get_id() {
        return _id;
    }

    public String getCategory() {
        return category;
    }
}
