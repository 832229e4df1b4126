/*
 * Widget payload holding its events in a mutable ArrayList rather than an array.
 */
package nl.alvinor.socie.model;

import java.util.ArrayList;

public class EventsRegisterWidgetResponse extends OverviewWidgetResponse {
    public ArrayList<Event> events;
}
