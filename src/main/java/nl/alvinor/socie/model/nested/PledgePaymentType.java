/*
 * Describes a pledge payment option by id and name, with flags for whether it needs an iban or a
 * mandate and whether it is the default choice.
 */
package nl.alvinor.socie.model.nested;

public class PledgePaymentType {

    private String id;
    private String name;
    private boolean requiresIban;
    private boolean requiresMandate;
    private boolean isDefault;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isRequiresIban() {
        return this.requiresIban;
    }

    public boolean isRequiresMandate() {
        return this.requiresMandate;
    }

    public boolean isDefault() {
        return this.isDefault;
    }
}
