/*
 * Widget payload with an event array and two nullable caps: one per day and one on the number of
 * days.
 */
package nl.alvinor.socie.model;

public class EventsWidgetResponse extends OverviewWidgetResponse {
    public Event[] events;
    public Integer maxCountPerDay;
    public Integer maxDays;
}
