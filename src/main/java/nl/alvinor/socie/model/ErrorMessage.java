/*
 * Holds an error payload: a message, a type, a title and description, a start date, a link with
 * its text, and accept and decline button labels.
 */
package nl.alvinor.socie.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Properties in the input that have no matching field are skipped instead of failing the mapping,
 * so extra keys in an error body do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage implements Serializable {
    private String errorMessage;
    private String type;
    private String title;
    private Date fromDate;
    private String description;
    private String url;
    private String urlText;
    private String acceptButton;
    private String declineButton;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlText() {
        return urlText;
    }

    public String getAcceptButton() {
        return acceptButton;
    }

    public String getDeclineButton() {
        return declineButton;
    }
}
