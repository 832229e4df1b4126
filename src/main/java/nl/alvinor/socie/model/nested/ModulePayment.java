/*
 * Serializable payment module settings: an enabled flag, a credit flag and two nested provider
 * settings, each with its own enabled flag; the provider objects stay null until set.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;

public class ModulePayment implements Serializable {

	private static final long       serialVersionUID = -3374714687891915373L;

	private boolean                 isEnabled;
	private boolean                 useCredit;
	private ModulePaymentScipio     scipio;
	private ModulePaymentMollie     mollie;


	public boolean isEnabled() {

		return this.isEnabled;
	}


	public void setEnabled(final boolean enabled) {

		this.isEnabled = enabled;
	}


	public boolean isUseCredit() {

		return this.useCredit;
	}


	public void setUseCredit(final boolean useCredit) {

		this.useCredit = useCredit;
	}


	public ModulePaymentScipio getScipio() {

		return this.scipio;
	}


	public void setScipio(final ModulePaymentScipio scipio) {

		this.scipio = scipio;
	}


	public ModulePaymentMollie getMollie() {

		return this.mollie;
	}


	public void setMollie(final ModulePaymentMollie mollie) {

		this.mollie = mollie;
	}

	/**
	 * An inner, non-static class, so each instance belongs to an enclosing ModulePayment and is
	 * created through one, for example payment.new ModulePaymentScipio().
	 */
	public class ModulePaymentScipio implements Serializable {

        private boolean isEnabled;


		public boolean isEnabled() {

			return this.isEnabled;
		}


		public void setEnabled(final boolean enabled) {

			this.isEnabled = enabled;
		}
	}

	/**
	 * Created the same way as ModulePaymentScipio, through an enclosing ModulePayment instance.
	 */
	public class ModulePaymentMollie implements Serializable {

        private boolean isEnabled;


		public boolean isEnabled() {

			return this.isEnabled;
		}


		public void setEnabled(final boolean enabled) {

			this.isEnabled = enabled;
		}
	}
}
