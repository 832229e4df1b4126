/*
 * Savable holder of three boxed integer amounts: an overall figure, one for a time span and one
 * for today.
 */
package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class DonationAmount extends AbstractSavableObject {

    /**
     * All three fields are Integer, so each may be null while unset, and unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer amount;
    private Integer amountTimeSpan;
    private Integer amountToday;

    public Integer getAmountToday() {
        return amountToday;
    }

    public void setAmountToday(Integer amountToday) {
        this.amountToday = amountToday;
    }

    public Integer getAmountTimeSpan() {
        return amountTimeSpan;
    }

    public void setAmountTimeSpan(Integer amountTimeSpan) {
        this.amountTimeSpan = amountTimeSpan;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
