/*
 * Holds one transaction with a date, a description and an amount, read from JSON whose keys start
 * with capitals.
 */
package nl.alvinor.socie.model.nested;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Date;

public class USCTransaction {

	private Date   mutatieDatum;
	private String mutatieOmschrijving;
	/**
	 * A Double, so it may be null.
	 */
	private Double mutatieBedrag;


	public Date getMutatieDatum() {

		return this.mutatieDatum;
	}


	/**
	 * The annotation binds the JSON key MutatieDatum to this setter; the other two setters do the
	 * same for their capitalized keys.
	 */
	@JsonProperty("MutatieDatum")
	public void setMutatieDatum(final Date mutatieDatum) {

		this.mutatieDatum = mutatieDatum;
	}


	public String getMutatieOmschrijving() {

		return this.mutatieOmschrijving;
	}


	@JsonProperty("MutatieOmschrijving")
	public void setMutatieOmschrijving(final String mutatieOmschrijving) {

		this.mutatieOmschrijving = mutatieOmschrijving;
	}


	public Double getMutatieBedrag() {

		return this.mutatieBedrag;
	}


	@JsonProperty("MutatieBedrag")
	public void setMutatieBedrag(final Double mutatieBedrag) {

		this.mutatieBedrag = mutatieBedrag;
	}
}
