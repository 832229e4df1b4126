/*
 * Guest limits where maximum is a primitive that defaults to zero, while the free and paid maxima
 * are boxed and may be null.
 */
package nl.alvinor.socie.model.tennis;

public class AllUnitedTennisCourtsGuestsInfoResponse {
    public int maximum;
    public Integer maximumFree;
    public Integer maximumPaid;
}
