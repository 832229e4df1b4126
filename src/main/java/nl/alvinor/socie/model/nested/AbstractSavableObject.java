/*
 * Base for saved records: an id string that can be set, and created and modified dates that can
 * only be read.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractSavableObject implements Serializable {
    private String _id;
    private Date created;
    private Date modified;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }
}
