/*
 * Message widget payload with an icon name, title, body and color, all held as strings.
 */
package nl.alvinor.socie.model;

public class MessageWidgetResponse extends OverviewWidgetResponse {
    public String iconFa;
    public String title;
    public String body;
    public String color;
}
