/*
 * File attachment key extended with a title, an extension and two type strings.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentFile extends KeyId {
    public String title;
    public String extension;
    public String fileType;
    public String type;
}
