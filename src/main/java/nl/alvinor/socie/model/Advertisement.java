/*
 * Data holder for an advertisement: its image id, link, status, the period from beginDate to
 * endDate and the module keys it belongs to. The fields have getters only, and nothing in the
 * class sets them.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Advertisement extends AbstractSavableObject {
    private String image_id;
    private String url;
    private String status;
    private Date beginDate;
    private Date endDate;
    private List<KeyId> modules;

    public String getImage_id() {
        return image_id;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<KeyId> getModules() {
        return modules;
    }
}
