/*
 * Widget payload with news articles, a flag allowing comments and a flag to hide publish dates.
 */
package nl.alvinor.socie.model;

public class NewsWidgetResponse extends OverviewWidgetResponse {
    public boolean canComment;
    public boolean isPublishDateHidden;
    public News[] articles;
}
