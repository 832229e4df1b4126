/*
 * Per-membership settings for push notifications and membership visibility; both start true, so an
 * untouched instance reports push enabled and membership visible.
 */
package nl.alvinor.socie.model.nested;

public class MembershipPreferences {

	private boolean isPushEnabled         = true;
	private Boolean isMembershipVisible = true;


	public boolean isPushEnabled() {

		return this.isPushEnabled;
	}


	public void setPushEnabled(final boolean pushEnabled) {

		this.isPushEnabled = pushEnabled;
	}


	public Boolean isMembershipVisible() {

		return this.isMembershipVisible;
	}


	public void setMembershipVisible(final boolean visible) {

		this.isMembershipVisible = visible;
	}
}
