/*
 * Holds one week's text and image url, and a flag marking whether it is the current week.
 */
package nl.alvinor.socie.model;

public class PregnancyWeek {
    private String text;
    private String imageUrl;
    private boolean isCurrentWeek;

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isCurrentWeek() {
        return isCurrentWeek;
    }
}
