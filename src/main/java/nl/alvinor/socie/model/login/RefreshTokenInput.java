/*
 * Wraps a single refresh token string that the constructor sets.
 */
package nl.alvinor.socie.model.login;

public class RefreshTokenInput {
	public String refreshToken;

	public RefreshTokenInput(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
