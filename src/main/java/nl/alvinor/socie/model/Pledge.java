/*
 * Holds a pledge with its id, year, amount, terms, payment id, iban and mandate id. Year and
 * amount are strings, so any arithmetic on them needs parsing first.
 */
package nl.alvinor.socie.model;

public class Pledge {

    private String id;
    private String year;
    private String amount;
    private String terms;
    private String paymentId;
    private String iban;
    private String mandateId;

    public String getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

    public String getAmount() {
        return amount;
    }

    public String getTerms() {
        return terms;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getIban() {
        return iban;
    }

    public String getMandateId() {
        return mandateId;
    }
}
