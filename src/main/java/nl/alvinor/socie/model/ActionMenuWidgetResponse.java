/*
 * Overview widget response that adds an array of action menu options.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.ActionMenuOption;

public class ActionMenuWidgetResponse extends OverviewWidgetResponse {
    public ActionMenuOption[] options;
}
