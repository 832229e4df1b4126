/*
 * Holds a single url string, null until set.
 */
package nl.alvinor.socie.model;

public class HockeyDwf {
    private String url;

    public String getUrl() {
        return url;
    }
}
