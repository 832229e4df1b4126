/*
 * Holds one int balance, 0 when not set.
 */
package nl.alvinor.socie.model;

public class MembershipBalance {
    private int balance;

    public int getBalance() {
        return balance;
    }
}
