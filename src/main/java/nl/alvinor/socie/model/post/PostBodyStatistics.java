/*
 * Statistics event body of string fields describing the event, the user, and the device and app
 * that sent it.
 */
package nl.alvinor.socie.model.post;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Jackson leaves out every null field when writing JSON, so unset values are absent from the
 * output rather than written as null.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PostBodyStatistics implements Serializable {
    public String type;
    public String idKey;
    public String idValue;
    public String category;
    public String module_id;
    public String membership_id;
    public String user_id;
    public String appVersion;
    public String appBundle;
    public String appType;
    public String accountType;
    public String deviceName;
    public String language;
    public String osName;
    public String osVersion;
}
