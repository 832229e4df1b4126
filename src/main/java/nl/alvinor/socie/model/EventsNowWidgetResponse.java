/*
 * Widget payload with an event array and an int cap on how many to show.
 */
package nl.alvinor.socie.model;

public class EventsNowWidgetResponse extends OverviewWidgetResponse {
    public Event[] events;
    public int maxCount;
}
