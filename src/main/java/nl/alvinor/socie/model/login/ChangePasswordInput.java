/*
 * Holds an old and a new password as char arrays that are copied on construction.
 */
package nl.alvinor.socie.model.login;

public class ChangePasswordInput {
	public char[] oldPassword;
	public char[] newPassword;

	public ChangePasswordInput(char[] oldPassword, char... newPassword) {
		// Both arrays are cloned, so the caller can wipe its own arrays afterwards; a null for
		// either argument throws NullPointerException.
		this.oldPassword = oldPassword.clone();
		this.newPassword = newPassword.clone();
	}
}
