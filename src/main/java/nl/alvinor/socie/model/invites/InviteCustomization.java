/*
 * Pairs a colour set with a two-level string map of images.
 */
package nl.alvinor.socie.model.invites;

import java.util.Map;

import nl.alvinor.socie.model.login.CustomizationColors;

public class InviteCustomization {
	public CustomizationColors colors;
	/**
	 * Values are looked up in two steps, first by the outer key and then by the inner key, giving
	 * a string.
	 */
	public Map<String, Map<String, String>> images;
}
