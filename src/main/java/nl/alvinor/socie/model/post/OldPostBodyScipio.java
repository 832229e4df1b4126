/*
 * Serializable payment fields held publicly; the int amount reads zero when never set, unlike the
 * null strings.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class OldPostBodyScipio implements Serializable {

  public String externalReference;
  public String terms;
  public int amount;
  public String iban;
  public String incassantId;
  public String paymentType;

}
