/*
 * Wraps a single image id string in a serializable body.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyImageId implements Serializable {
    public String image_id;
}
