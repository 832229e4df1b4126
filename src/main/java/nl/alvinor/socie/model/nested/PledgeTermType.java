/*
 * Named term option with a value, a default flag and a user selection flag; each option can hold
 * its own list of child options, so the options form a tree.
 */
package nl.alvinor.socie.model.nested;

import java.util.List;

public class PledgeTermType {

	private String                  name;
	private String                  value;
	/**
	 * Entries are PledgeTermType again, so walking them means recursing until a null or empty
	 * list.
	 */
	private List<PledgeTermType>    valueTypes;
	private boolean                 isDefault;
	private boolean                 userSelection;


	public String getName() {

		return this.name;
	}


	public void setName(final String name) {

		this.name = name;
	}


	public String getValue() {

		return this.value;
	}


	public void setValue(final String value) {

		this.value = value;
	}


	public List<PledgeTermType> getValueTypes() {

		return this.valueTypes;
	}


	public void setValueTypes(final List<PledgeTermType> valueTypes) {

		this.valueTypes = valueTypes;
	}


	public boolean isDefault() {

		return this.isDefault;
	}


	public void setDefault(final boolean isDefault) {

		this.isDefault = isDefault;
	}


	public boolean isUserSelection() {

		return this.userSelection;
	}


	public void setUserSelection(final boolean userSelection) {

		this.userSelection = userSelection;
	}
}
