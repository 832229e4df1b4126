/*
 * Holds a payment record: its id, type, status, an int amount, method and provider, a checkout
 * url, and an optional donation with its id, name and image references. The amount defaults to 0
 * when not set, and nothing here converts or formats it.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Payment extends AbstractSavableObject {
    private String payment_id;
    private String type;
    private String status;
    private int amount;
    private String paymentMethod;
    private String paymentProvider;
    private String checkoutUrl;
    private String donation_id;
    private String donationName;
    private List<KeyId> donationImages;

    public String getPayment_id() {
        return payment_id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getAmount() {
        return amount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentProvider() {
        return paymentProvider;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public String getDonation_id() {
        return donation_id;
    }

    public String getDonationName() {
        return donationName;
    }

    public List<KeyId> getDonationImages() {
        return donationImages;
    }
}
