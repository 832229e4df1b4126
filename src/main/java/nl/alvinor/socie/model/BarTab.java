/*
 * Bar tab with a holder name, a balance and a list of transactions. The setters carry
 * @JsonProperty, so Jackson maps them to the capitalised keys Naam, Saldo and Mutations.
 */
package nl.alvinor.socie.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import nl.alvinor.socie.model.nested.USCTransaction;

public class BarTab {
    private String naam;
    /**
     * A boxed Double, so a missing balance stays null instead of becoming 0.
     */
    private Double saldo;

    private List<USCTransaction> mutations;

    public String getNaam() {
        return naam;
    }

    @JsonProperty("Naam")
    public void setNaam(String naam) {
        this.naam = naam;
    }

    public Double getSaldo() {
        return saldo;
    }

    @JsonProperty("Saldo")
    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public List<USCTransaction> getMutations() {
        return mutations;
    }

    @JsonProperty("Mutations")
    public void setMutations(List<USCTransaction> mutations) {
        this.mutations = mutations;
    }
}
