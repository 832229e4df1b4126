/*
 * A reply with a message and validation errors keyed by name; Jackson skips any JSON property that
 * is not declared here.
 */
package nl.alvinor.socie.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AllUnitedMemberResponse {
    private String message;
    private Map<String, Object> validationErrors;

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getValidationErrors() {
        return validationErrors;
    }
}
