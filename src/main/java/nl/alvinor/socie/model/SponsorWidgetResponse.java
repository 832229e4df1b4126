/*
 * Adds no fields of its own, only a separate type over OverviewWidgetResponse.
 */
package nl.alvinor.socie.model;

public class SponsorWidgetResponse extends OverviewWidgetResponse {
}
