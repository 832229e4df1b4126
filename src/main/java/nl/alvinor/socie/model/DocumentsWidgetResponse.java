/*
 * Widget payload carrying a document array and a flag for whether commenting is allowed.
 */
package nl.alvinor.socie.model;

public class DocumentsWidgetResponse extends OverviewWidgetResponse {
    public boolean canComment;
    public Document[] documents;
}
