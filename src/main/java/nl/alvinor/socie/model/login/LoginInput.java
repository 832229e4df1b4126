/*
 * Holds an email, a char-array password and an app type, all set by the constructor.
 */
package nl.alvinor.socie.model.login;

import nl.alvinor.socie.model.AppType;

public class LoginInput {
	public AppType appType;
	public String email;
	public char[] password;

	public LoginInput(String email, char[] password, AppType appType) {
		this.email = email;
		// Cloned, so clearing the caller's array later leaves this copy intact; a null password
		// throws NullPointerException here.
		this.password = password.clone();
		this.appType = appType;
	}
}
