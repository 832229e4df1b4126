/*
 * Holds a pledge in a different shape from Pledge: name and content texts, year, amount, terms,
 * payment and iban, all as strings, so year and amount need parsing before numeric use.
 */
package nl.alvinor.socie.model;

public class PledgeOld {

    private String name;
    private String content;
    private String year;
    private String amount;
    private String terms;
    private String payment;
    private String iban;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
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

    public String getPayment() {
        return payment;
    }

    public String getIban() {
        return iban;
    }
}
