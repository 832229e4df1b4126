/*
 * Holds a community's Android app identifier and whether an app is available, as a plain bean with
 * one getter and setter per field.
 */
package nl.alvinor.socie.model.nested;

public class CommunityPreferences {

	private String  appIdAndroid;
	private boolean isAppAvailable;


	public String getAppIdAndroid() {

		return this.appIdAndroid;
	}


	public void setAppIdAndroid(final String appIdAndroid) {

		this.appIdAndroid = appIdAndroid;
	}


	public boolean isAppAvailable() {

		return this.isAppAvailable;
	}


	public void setAppAvailable(final boolean isAppAvailable) {

		this.isAppAvailable = isAppAvailable;
	}

}
