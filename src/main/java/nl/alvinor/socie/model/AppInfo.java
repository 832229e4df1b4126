/*
 * App-level info: the app type as a raw string, whether there are several premium communities, and
 * a community id for the first start.
 */
package nl.alvinor.socie.model;

public class AppInfo {
    private String appType;
    private boolean hasMultiplePremiumCommunities;
    public String firstStartCommunity_id;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * This boolean getter has no is prefix.
     */
    public boolean hasMultiplePremiumCommunities() {
        return hasMultiplePremiumCommunities;
    }

    public void setHasMultiplePremiumCommunities(boolean hasMultiplePremiumCommunities) {
        this.hasMultiplePremiumCommunities = hasMultiplePremiumCommunities;
    }
}
