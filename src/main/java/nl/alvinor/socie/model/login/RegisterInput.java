/*
 * Holds an app type, an email and a char-array password, all assigned directly because there is no
 * constructor.
 */
package nl.alvinor.socie.model.login;

import nl.alvinor.socie.model.AppType;

public class RegisterInput {

	public AppType appType;
	public String email;
	public char[] password;
}
