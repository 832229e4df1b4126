/*
 * Savable survey answer linking survey, page, module and community ids with a title to an array of
 * membership entries.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class SurveyAnswer extends AbstractSavableObject {
    public String survey_id;
    public String page_id;
    public String title;
    public String module_id;
    public String community_id;
    public SurveyAnswersMembership[] memberships;

    /**
     * Each entry pairs an _id string with an AppendedMembership object.
     */
    public static class SurveyAnswersMembership {
        public String _id;
        public AppendedMembership appendedMembership;
    }
}
