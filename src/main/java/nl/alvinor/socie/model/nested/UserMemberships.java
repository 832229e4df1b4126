/*
 * Public-field container pairing a user's memberships with one community and its customization;
 * the three nested static classes define the shapes of those parts, and two of them are
 * Serializable.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.login.CustomizationColors;

public class UserMemberships {

	public List<MembershipsAvailableMembership>  memberships;
	public MembershipsAvailableCommunity         community;
	public MembershipsAvailableCustomization     customization;

	public static class MembershipsAvailableMembership {

		public String             emailAddress;
		/**
		 * Each membership entry carries an email address, a guest flag and the attached
		 * AppendedMembership.
		 */
		public boolean            isGuest;
		public AppendedMembership appendedMembership;
	}

	public static class MembershipsAvailableCustomization implements Serializable {

		private static final long                   serialVersionUID = -373748119912396535L;

		/**
		 * Two-level string map of image entries; what its keys mean is not fixed in this class.
		 */
		public Map<String, Map<String, String>>     images;
		public CustomizationColors                  colors;
	}

	public static class MembershipsAvailableCommunity implements Serializable {

		private static final long  serialVersionUID = 1092834638875867388L;

		public String              _id;
		public String              name;
		public boolean             isGuestAllowed;
	}
}
