/*
 * Holds the three name parts, first, middle and last, as separate strings.
 */
package nl.alvinor.socie.model.login;

public class InviteInput {
	public String firstName;
	public String lastName;
	public String middleName;
}
