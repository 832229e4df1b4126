/*
 * Holds the token data: access and refresh tokens, expiry as both a date-time and a number, email
 * verification status and token type.
 */
package nl.alvinor.socie.model.login;

import org.joda.time.DateTime;

public class AuthResponse {
	public String accessToken;
	public DateTime expires;
	public long expiresIn;
	public boolean isEmailVerified;
	public String platform;
	public String refreshToken;
	public String tokenType;
}
