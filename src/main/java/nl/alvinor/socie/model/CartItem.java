/*
 * One line of a cart: the item's id, given as a key and a value, and the amount.
 */
package nl.alvinor.socie.model;

public class CartItem {
    private String idKey;
    private String idValue;
    private int amount;

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
