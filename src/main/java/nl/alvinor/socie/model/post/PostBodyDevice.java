/*
 * Serializable description of a device and app install, pairing a Firebase project id and token
 * with OS, app and user fields, all plain strings.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyDevice implements Serializable {
    public String deviceManufacturer;
    public String deviceName;
    public String firebaseProjectId;
    public String firebaseToken;
    public String osName;
    public String osVersion;
    public String user_id;
    public String appVersion;
    public String appBundle;
}
