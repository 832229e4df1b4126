/*
 * Holds one set's home and away scores as ints.
 */
package nl.alvinor.socie.model.nested;

public class KnltbSet {

    private int home;

    private int away;

    public int getHome() {
        return home;
    }

    public int getAway() {
        return away;
    }
}
