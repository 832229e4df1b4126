/*
 * Widget response that adds an array of Social items to OverviewWidgetResponse.
 */
package nl.alvinor.socie.model;

public class SocialMediaWidgetResponse extends OverviewWidgetResponse {
    public Social[] items;
}
