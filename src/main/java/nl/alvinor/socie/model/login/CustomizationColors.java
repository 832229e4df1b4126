/*
 * Holds a primary and a secondary colour string.
 */
package nl.alvinor.socie.model.login;

import java.io.Serializable;

public class CustomizationColors implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = -4011515230522592034L;

	public String primary;
	public String secondary;
}
