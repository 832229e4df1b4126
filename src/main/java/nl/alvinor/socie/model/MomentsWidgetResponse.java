/*
 * Widget payload carrying an array of moments.
 */
package nl.alvinor.socie.model;

public class MomentsWidgetResponse extends OverviewWidgetResponse {
    public Moment[] moments;
}
