/*
 * Widget payload that points to one image by its id.
 */
package nl.alvinor.socie.model;

public class ImageWidgetResponse extends OverviewWidgetResponse {
    public String image_id;
}
